/* Stand-in: a plain replacement for the unpublished crig character rig interface. */
package com.simsilica.crig;

/**
 *  An animated character whose named layers each play one action.
 */
public interface CharacterRig {

    public void setLayerAction( String layer, String action );

    public void setTime( String layer, double time );
}
