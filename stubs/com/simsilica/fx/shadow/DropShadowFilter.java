/* Stand-in: a plain replacement for the unpublished fx drop shadow filter; it passes the
   scene picture through unchanged (jME's Overlay material with a white colour). */
package com.simsilica.fx.shadow;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.post.Filter;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;

/**
 *  A filter that leaves the image as it is.
 */
public class DropShadowFilter extends Filter {

    private Material material;

    public DropShadowFilter() {
        super("DropShadowFilter");
    }

    @Override
    protected void initFilter( AssetManager assets, RenderManager renderManager,
                               ViewPort vp, int w, int h ) {
        material = new Material(assets, "Common/MatDefs/Post/Overlay.j3md");
        material.setColor("Color", ColorRGBA.White);
    }

    @Override
    protected Material getMaterial() {
        return material;
    }
}
