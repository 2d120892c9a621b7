/* Stand-in: a plain replacement for the unpublished fx lighting state; it adds one sun
   (DirectionalLight) and one AmbientLight to the root node while enabled. */
package com.simsilica.fx;

import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.BaseAppState;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

/**
 *  Keeps a sun and an ambient light on the root node.  The time of day
 *  is a fraction where 0 is noon (sun straight down) and 0.5 is midnight;
 *  the sun turns around the z axis with it.
 */
public class LightingState extends BaseAppState {

    private final DirectionalLight sun = new DirectionalLight();
    private final AmbientLight ambient = new AmbientLight(new ColorRGBA(0.3f, 0.3f, 0.35f, 1));
    private float timeOfDay;
    private Node rootNode;

    public LightingState() {
        sun.setColor(ColorRGBA.White);
        updateSun();
    }

    public void setSunColor( ColorRGBA color ) {
        sun.setColor(color.clone());
    }

    public void setTimeOfDay( float timeOfDay ) {
        this.timeOfDay = timeOfDay;
        updateSun();
    }

    public float getTimeOfDay() {
        return timeOfDay;
    }

    protected void updateSun() {
        float angle = timeOfDay * FastMath.TWO_PI;
        // Straight down at 0, tilted a little on z so faces get some shading
        Vector3f dir = new Vector3f(FastMath.sin(angle), -FastMath.cos(angle), 0.3f);
        sun.setDirection(dir.normalizeLocal());
    }

    @Override
    protected void initialize( Application app ) {
        rootNode = ((SimpleApplication)app).getRootNode();
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
        rootNode.addLight(sun);
        rootNode.addLight(ambient);
    }

    @Override
    protected void onDisable() {
        rootNode.removeLight(sun);
        rootNode.removeLight(ambient);
    }
}
