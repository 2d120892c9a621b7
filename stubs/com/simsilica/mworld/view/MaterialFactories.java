/* Stand-in: a plain replacement for the unpublished mworld material factories; both make plain
   coloured Lighting.j3md materials. */
package com.simsilica.mworld.view;

import com.jme3.app.Application;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.simsilica.mworld.tile.pc.PointType;

import java.util.function.Function;

/**
 *  Default material factories for trees and point clouds.
 */
public class MaterialFactories {

    /**
     *  Tree billboards: a green lit material for any atlas name.
     */
    public static Function<String, Material> treeBillboardMaterial( Application app ) {
        return (atlasName) -> litMaterial(app, new ColorRGBA(0.15f, 0.4f, 0.15f, 1));
    }

    /**
     *  Point clouds: a grey lit material for any point type.
     */
    public static Function<PointType, Material> pointCloudMaterial( Application app ) {
        return (type) -> litMaterial(app, new ColorRGBA(0.5f, 0.5f, 0.5f, 1));
    }

    private static Material litMaterial( Application app, ColorRGBA color ) {
        Material mat = new Material(app.getAssetManager(), "Common/MatDefs/Light/Lighting.j3md");
        mat.setBoolean("UseMaterialColors", true);
        mat.setColor("Diffuse", color);
        mat.setColor("Ambient", color);
        return mat;
    }
}
