/*
 * Persistent entity component carrying the world's seed as a long; WorldManager finds the world
 * entity by looking for this component.
 */
package zenratia.world.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 *  The seed the world's terrain is generated from.
 */
public class WorldSeed implements EntityComponent, PersistentComponent {

    private long seed;

    public WorldSeed() {
    }

    public WorldSeed( long seed ) {
        this.seed = seed;
    }

    public long getSeed() {
        return seed;
    }

    @Override
    public String toString() {
        return "WorldSeed[" + seed + "]";
    }
}
