package zenratia.world.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.PersistentComponent;

/**
 *  The age of the world in game seconds, used as the base
 *  offset of the world time.
 */
public class WorldAge implements EntityComponent, PersistentComponent {

    /**
     * Game seconds; a world created by WorldManager starts at zero.
     */
    private long age;

    public WorldAge() {
    }

    public WorldAge( long age ) {
        this.age = age;
    }

    public long getAge() {
        return age;
    }

    @Override
    public String toString() {
        return "WorldAge[" + age + "]";
    }
}
