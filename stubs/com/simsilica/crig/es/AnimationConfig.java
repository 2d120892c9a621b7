/* Stand-in: a plain replacement for the unpublished crig animation config component; the model
   entity to animate and its layers. */
package com.simsilica.crig.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;

import java.util.Arrays;

/**
 *  Says which entity's model is animated and through which layers.
 */
public class AnimationConfig implements EntityComponent {

    private EntityId target;
    private LayerConfig[] layers;

    /**
     *  For serialization.
     */
    public AnimationConfig() {
    }

    public AnimationConfig( EntityId target, LayerConfig... layers ) {
        this.target = target;
        this.layers = layers;
    }

    public EntityId getTarget() {
        return target;
    }

    public LayerConfig[] getLayers() {
        return layers;
    }

    @Override
    public String toString() {
        return "AnimationConfig[target=" + target + ", layers=" + Arrays.toString(layers) + "]";
    }
}
