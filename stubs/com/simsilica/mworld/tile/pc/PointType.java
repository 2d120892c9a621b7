/* Stand-in: a plain replacement for the unpublished mworld point cloud point type. */
package com.simsilica.mworld.tile.pc;

/**
 *  The kinds of point a point cloud can hold.
 */
public enum PointType {
    Structure, Rock
}
