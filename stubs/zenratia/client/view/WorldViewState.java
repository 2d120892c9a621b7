/* Stand-in: a plain replacement for the block world renderer; it keeps its settings and draws
   nothing. */
package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;

/**
 *  Block world view settings: view radius (in 32-unit chunks), smooth
 *  lighting and mask debug.  Nothing is drawn.
 */
public class WorldViewState extends BaseAppState {

    private int viewRadius = 4;
    private boolean smoothLighting = true;
    private boolean maskDebug;

    public WorldViewState() {
    }

    public void setViewRadius( int viewRadius ) {
        this.viewRadius = viewRadius;
    }

    public int getViewRadius() {
        return viewRadius;
    }

    public void setSmoothLighting( boolean smoothLighting ) {
        this.smoothLighting = smoothLighting;
    }

    public boolean isSmoothLighting() {
        return smoothLighting;
    }

    public void setMaskDebug( boolean maskDebug ) {
        this.maskDebug = maskDebug;
    }

    public boolean isMaskDebug() {
        return maskDebug;
    }

    @Override
    protected void initialize( Application app ) {
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
    }

    @Override
    protected void onDisable() {
    }
}
