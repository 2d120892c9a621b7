/* Stand-in: a plain replacement for the unpublished mworld tree view; it keeps its settings
   and draws nothing. */
package com.simsilica.mworld.view;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.material.Material;

import java.util.function.Function;

/**
 *  Far tree billboards: draws nothing, only keeps the material factory
 *  and clip distance.
 */
public class TreeState extends BaseAppState {

    private Function<String, Material> materialFactory;
    private float clipDistance = 512;

    public TreeState() {
    }

    public void setMaterialFactory( Function<String, Material> materialFactory ) {
        this.materialFactory = materialFactory;
    }

    public void setClipDistance( float clipDistance ) {
        this.clipDistance = clipDistance;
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
