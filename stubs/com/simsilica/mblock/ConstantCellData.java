/* Stand-in: a plain replacement for the unpublished mblock constant cell data; the same light
   value for every cell. */
package com.simsilica.mblock;

/**
 *  Cell data that returns one light value everywhere.
 */
public class ConstantCellData implements CellData {

    private final int light;

    public ConstantCellData( int light ) {
        this.light = light;
    }

    @Override
    public int getLight( int x, int y, int z ) {
        return light;
    }
}
