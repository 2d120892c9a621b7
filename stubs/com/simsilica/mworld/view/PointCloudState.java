/* Stand-in: a plain replacement for the unpublished mworld point cloud view; it keeps its
   settings and draws nothing. */
package com.simsilica.mworld.view;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.material.Material;
import com.simsilica.mworld.tile.pc.PointType;

import java.util.function.Function;

/**
 *  Far structure point clouds: draws nothing, only keeps the material
 *  factory, clip distance and worker pool id.
 */
public class PointCloudState extends BaseAppState {

    private boolean useWorkers;
    private String workerPoolId;
    private Function<PointType, Material> materialFactory;
    private float clipDistance = 512;

    public PointCloudState( boolean useWorkers ) {
        this.useWorkers = useWorkers;
    }

    /**
     *  Sets the worker pool id and returns this state for chaining.
     */
    public PointCloudState workerPoolId( String workerPoolId ) {
        this.workerPoolId = workerPoolId;
        return this;
    }

    public void setMaterialFactory( Function<PointType, Material> materialFactory ) {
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
