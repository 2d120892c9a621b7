/* Stand-in: a plain replacement for the unpublished crig layer config; a layer name and the
   actions it can pick from. */
package com.simsilica.crig.es;

import java.util.Arrays;

/**
 *  One animation layer and its actions.  A value in 0..1 picks an action:
 *  actions[(int)(value * n)], clamped to the list.
 */
public class LayerConfig {

    private String layer;
    private String[] actions;

    /**
     *  For serialization.
     */
    public LayerConfig() {
    }

    public LayerConfig( String layer, String... actions ) {
        this.layer = layer;
        this.actions = actions;
    }

    public String getLayer() {
        return layer;
    }

    public String getAction( double value ) {
        if( actions == null || actions.length == 0 ) {
            return null;
        }
        int index = (int)(value * actions.length);
        index = Math.max(0, Math.min(actions.length - 1, index));
        return actions[index];
    }

    @Override
    public String toString() {
        return "LayerConfig[layer=" + layer + ", actions=" + Arrays.toString(actions) + "]";
    }
}
