/* Stand-in: a plain replacement for the unpublished mblock cell array; a 3-D grid of int cell
   types. */
package com.simsilica.mblock;

/**
 *  A sizeX x sizeY x sizeZ grid of cell types, 0 meaning empty.
 */
public class CellArray {

    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final int[] cells;

    public CellArray( int sizeX, int sizeY, int sizeZ ) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.cells = new int[sizeX * sizeY * sizeZ];
    }

    public int getSizeX() {
        return sizeX;
    }

    public int getSizeY() {
        return sizeY;
    }

    public int getSizeZ() {
        return sizeZ;
    }

    private int index( int x, int y, int z ) {
        if( x < 0 || y < 0 || z < 0 || x >= sizeX || y >= sizeY || z >= sizeZ ) {
            throw new IndexOutOfBoundsException("Cell out of range:" + x + ", " + y + ", " + z);
        }
        return (y * sizeZ + z) * sizeX + x;
    }

    public int getCellType( int x, int y, int z ) {
        return cells[index(x, y, z)];
    }

    public void setCellType( int x, int y, int z, int type ) {
        cells[index(x, y, z)] = type;
    }

    @Override
    public String toString() {
        return "CellArray[" + sizeX + ", " + sizeY + ", " + sizeZ + "]";
    }
}
