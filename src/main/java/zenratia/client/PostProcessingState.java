/*
 * Sets up a filter post processor with a drop shadow filter and a bloom filter, and attaches it to
 * the application's main viewport only while the state is enabled.
 */
package zenratia.client;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.asset.AssetManager;
import com.jme3.post.FilterPostProcessor;
import com.jme3.post.filters.BloomFilter;
import com.jme3.system.AppSettings;
import com.simsilica.fx.shadow.DropShadowFilter;

/**
 *  Simple state for clearing up some of the bloom filter
 *  handling for the game.  Eventually, this filter needs
 *  to be configured properly.
 *
 */
public class PostProcessingState extends BaseAppState {
    
    private FilterPostProcessor fpp;
    private DropShadowFilter shadows;
    private BloomFilter bloom; 
            
    public PostProcessingState() {
    }

    public BloomFilter getBloomFilter() {
        return bloom;
    }

    @Override
    protected void initialize( Application app ) {
    
        AssetManager assets = app.getAssetManager();
    
        fpp = new FilterPostProcessor(assets);
 
        AppSettings appSettings = app.getContext().getSettings();
        // Multisampling is copied from the display settings only when it is in use, so the filter
        // output matches the main framebuffer.
        if( appSettings.getSamples() != 0 ) {    
            fpp.setNumSamples( appSettings.getSamples() );
        }


        shadows = new DropShadowFilter();
        shadows.setEnabled( true ); 
        // Filters run in the order they are added, so bloom is applied to the image after shadows
        // are drawn.
        fpp.addFilter(shadows);
 
        bloom = new BloomFilter();
        bloom.setEnabled( true ); 
        bloom.setDownSamplingFactor(4);
        bloom.setBlurScale(1.0f);
        bloom.setExposurePower(10.0f);
        bloom.setExposureCutOff(0.2f);
        bloom.setBloomIntensity(0.3f);
        fpp.addFilter(bloom);
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
        // The processor is built once in initialize and attached again on each enable, so toggling
        // the state turns both effects on or off together.
        getApplication().getViewPort().addProcessor(fpp);
    }

    @Override
    public void update( float tpf ) {
    }
    
    @Override
    protected void onDisable() {
        getApplication().getViewPort().removeProcessor(fpp);
    }
}
