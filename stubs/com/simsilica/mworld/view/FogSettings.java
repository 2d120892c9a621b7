/* Stand-in: a plain replacement for the unpublished mworld fog settings; it only keeps the
   values, nothing reads them to draw fog. */
package com.simsilica.mworld.view;

import com.jme3.math.ColorRGBA;

/**
 *  Holds the fog colour and distance.
 */
public class FogSettings {

    private ColorRGBA fogColor = new ColorRGBA(0.7f, 0.7f, 0.9f, 1);
    private float fogDistance = 512;

    public FogSettings() {
    }

    public void setFogColor( ColorRGBA fogColor ) {
        this.fogColor.set(fogColor);
    }

    public void setFogDistance( float fogDistance ) {
        this.fogDistance = fogDistance;
    }
}
