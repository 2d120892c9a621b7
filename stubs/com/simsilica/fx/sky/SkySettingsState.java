/* Stand-in: a plain replacement for the unpublished fx sky settings state; it does nothing. */
package com.simsilica.fx.sky;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;

/**
 *  Empty state kept so callers can attach and look it up.
 */
public class SkySettingsState extends BaseAppState {

    public SkySettingsState() {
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
