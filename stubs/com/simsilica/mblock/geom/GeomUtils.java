/* Stand-in: a plain replacement for the unpublished mblock geometry utilities; carve does
   nothing. */
package com.simsilica.mblock.geom;

import com.jme3.scene.Node;

/**
 *  Geometry helpers.
 */
public class GeomUtils {

    private GeomUtils() {
    }

    /**
     *  Would bevel the block edges by the given amount; here it leaves the node as it is.
     */
    public static void carve( Node parts, float amount ) {
    }
}
