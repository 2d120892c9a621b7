package zenratia.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.mathd.Vec3d;

/**
 *  Marks an object that can hold other objects, with the
 *  inner size in meters.
 */
public class ContainerVolume implements EntityComponent {

    /**
     * Inner size, while ObjectVolume holds the outer size.
     */
    private Vec3d size;

    /**
     * Leaves size null.
     */
    public ContainerVolume() {
    }

    public ContainerVolume( Vec3d size ) {
        this.size = size;
    }

    public Vec3d getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "ContainerVolume[" + size + "]";
    }
}
