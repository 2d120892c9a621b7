/* Stand-in: a plain replacement for the unpublished mworld tile id; it names the 16384 x 16384
   unit tile (on x and z) that holds a world position. */
package com.simsilica.mworld;

import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.Vec3i;

/**
 *  Identifies one terrain tile by its x and z index.  Tiles are
 *  16384 units wide on x and z; their y origin is always 0.
 */
public class TileId {

    public static final int TILE_SIZE = 16384;

    private final int x;
    private final int z;

    private TileId( int x, int z ) {
        this.x = x;
        this.z = z;
    }

    public static TileId fromWorld( Vec3d pos ) {
        return fromWorld(pos.x, pos.z);
    }

    public static TileId fromWorld( double x, double z ) {
        return new TileId((int)Math.floor(x / TILE_SIZE), (int)Math.floor(z / TILE_SIZE));
    }

    /**
     *  Returns the world origin of this tile, in store if it is not null.
     */
    public Vec3i getWorld( Vec3i store ) {
        if( store == null ) {
            store = new Vec3i();
        }
        return store.set(x * TILE_SIZE, 0, z * TILE_SIZE);
    }

    @Override
    public String toString() {
        return "TileId[" + x + ", " + z + "]";
    }
}
