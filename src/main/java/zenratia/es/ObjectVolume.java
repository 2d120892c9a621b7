/*
 * Entity component holding an object's outer size as a Vec3d; the no-argument constructor leaves
 * the size null.
 */
package zenratia.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.mathd.Vec3d;

/**
 *  The outer size of an object in meters.
 */
public class ObjectVolume implements EntityComponent {

    private Vec3d size;

    public ObjectVolume() {
    }

    public ObjectVolume( Vec3d size ) {
        this.size = size;
    }

    public Vec3d getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "ObjectVolume[" + size + "]";
    }
}
