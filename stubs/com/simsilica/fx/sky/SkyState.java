/* Stand-in: a plain replacement for the unpublished fx sky state; it only sets the main
   viewport background to a sky blue while enabled. */
package com.simsilica.fx.sky;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.math.ColorRGBA;

/**
 *  Paints the main viewport background sky blue while enabled and puts
 *  back the previous colour when disabled.
 */
public class SkyState extends BaseAppState {

    private final ColorRGBA skyColor = new ColorRGBA(0.5f, 0.7f, 1f, 1f);
    private final ColorRGBA oldColor = new ColorRGBA();
    private boolean hasGroundDisc;

    /**
     *  The flag is kept only for the callers; nothing is drawn for it.
     */
    public SkyState( boolean hasGroundDisc ) {
        this.hasGroundDisc = hasGroundDisc;
    }

    @Override
    protected void initialize( Application app ) {
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
        oldColor.set(getApplication().getViewPort().getBackgroundColor());
        getApplication().getViewPort().setBackgroundColor(skyColor);
    }

    @Override
    protected void onDisable() {
        getApplication().getViewPort().setBackgroundColor(oldColor);
    }
}
