/* Stand-in: a plain replacement for the unpublished mworld terrain image type. */
package com.simsilica.mworld.tile;

/**
 *  The kinds of terrain surface a material can be made for.
 */
public enum TerrainImageType {
    Ground, Fluid
}
