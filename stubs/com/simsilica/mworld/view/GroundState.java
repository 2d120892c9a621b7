/* Stand-in: the drawing that the terrain view stand-ins share: one flat ground square
   under the camera. */
package com.simsilica.mworld.view;

import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.BaseAppState;
import com.jme3.material.Material;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Quad;
import com.simsilica.lemur.core.VersionedHolder;
import com.simsilica.lemur.core.VersionedReference;
import com.simsilica.mworld.tile.TerrainImageType;

import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A flat ground square of the given size and height that follows the
 *  camera.  The ring settings (radials, minStep, growth, limits) are only
 *  kept for the debug panels; they change nothing here.
 */
public abstract class GroundState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(GroundState.class);

    private final float size;
    private final float height;
    private final String name;

    private Function<TerrainImageType, Material> materialFactory;
    private Geometry ground;
    private final VersionedHolder<Integer> triangleCount = new VersionedHolder<>(0);

    private boolean wireframe;
    private int radials = 360;
    private double minStep = 1;
    private double growth = 1;
    private float horizontalLimit = 0.01f;
    private float verticalLimit = 0.01f;

    protected GroundState( float size, float height, String name ) {
        this.size = size;
        this.height = height;
        this.name = name;
    }

    /**
     *  Sets the factory that makes the ground material.  It may be set
     *  after attach, as long as it is before the state is first enabled.
     */
    public void setMaterialFactory( Function<TerrainImageType, Material> materialFactory ) {
        this.materialFactory = materialFactory;
        if( ground != null ) {
            ground.setMaterial(createMaterial());
        }
    }

    protected VersionedReference<Integer> createTriangleCountReference() {
        return triangleCount.createReference();
    }

    public void setWireframe( boolean wireframe ) {
        this.wireframe = wireframe;
        if( ground != null ) {
            ground.getMaterial().getAdditionalRenderState().setWireframe(wireframe);
        }
    }

    public boolean isWireframe() {
        return wireframe;
    }

    public void setRadials( int radials ) {
        this.radials = radials;
    }

    public int getRadials() {
        return radials;
    }

    public void setMinStep( double minStep ) {
        this.minStep = minStep;
    }

    public double getMinStep() {
        return minStep;
    }

    public void setGrowth( double growth ) {
        this.growth = growth;
    }

    public double getGrowth() {
        return growth;
    }

    public void setHorizontalLimit( float horizontalLimit ) {
        this.horizontalLimit = horizontalLimit;
    }

    public float getHorizontalLimit() {
        return horizontalLimit;
    }

    public void setVerticalLimit( float verticalLimit ) {
        this.verticalLimit = verticalLimit;
    }

    public float getVerticalLimit() {
        return verticalLimit;
    }

    protected Material createMaterial() {
        Material mat = materialFactory.apply(TerrainImageType.Ground);
        mat.getAdditionalRenderState().setWireframe(wireframe);
        return mat;
    }

    @Override
    protected void initialize( Application app ) {
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
        if( ground == null ) {
            if( materialFactory == null ) {
                log.warn("No material factory set, terrain not drawn");
                return;
            }
            ground = new Geometry(name, new Quad(size, size));
            ground.setLocalRotation(new Quaternion().fromAngles(-FastMath.HALF_PI, 0, 0));
            ground.setMaterial(createMaterial());
        }
        followCamera();
        ((SimpleApplication)getApplication()).getRootNode().attachChild(ground);
        triangleCount.setObject(ground.getMesh().getTriangleCount());
    }

    @Override
    public void update( float tpf ) {
        followCamera();
    }

    protected void followCamera() {
        if( ground == null ) {
            return;
        }
        Vector3f cam = getApplication().getCamera().getLocation();
        // The quad runs from z to z - size once laid flat
        ground.setLocalTranslation(cam.x - size * 0.5f, height, cam.z + size * 0.5f);
    }

    @Override
    protected void onDisable() {
        if( ground != null ) {
            ground.removeFromParent();
        }
        triangleCount.setObject(0);
    }
}
