/* Stand-in: a plain replacement for the unpublished mworld World type; an empty marker
   interface used as a service and blackboard key. */
package com.simsilica.mworld;

/**
 *  Marker for the game world.
 */
public interface World {
}
