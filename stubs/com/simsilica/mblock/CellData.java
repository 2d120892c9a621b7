/* Stand-in: a plain replacement for the unpublished mblock cell data; per-cell light values. */
package com.simsilica.mblock;

/**
 *  Gives the light value of a cell.
 */
public interface CellData {

    public int getLight( int x, int y, int z );
}
