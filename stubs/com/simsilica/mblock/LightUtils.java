/* Stand-in: a plain replacement for the unpublished mblock light utilities; only the light
   constant the callers use. */
package com.simsilica.mblock;

/**
 *  Light value constants.
 */
public class LightUtils {

    /** Full, direct sunlight. */
    public static final int DIRECT_SUN = 15;

    private LightUtils() {
    }
}
