/* Stand-in: a plain replacement for the unpublished crig AnimComposer rig; it passes calls on to
   jME's AnimComposer. */
package com.simsilica.crig.jme;

import com.jme3.anim.AnimComposer;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.simsilica.crig.CharacterRig;

/**
 *  A CharacterRig over the first AnimComposer found on a spatial or its
 *  children.
 */
public class AnimComposerRig implements CharacterRig {

    private final AnimComposer composer;

    public AnimComposerRig( AnimComposer composer ) {
        this.composer = composer;
    }

    /**
     *  Returns a rig for the spatial, or null if it has no AnimComposer.
     */
    public static CharacterRig createRig( Spatial spatial ) {
        AnimComposer composer = findComposer(spatial);
        return composer == null ? null : new AnimComposerRig(composer);
    }

    private static AnimComposer findComposer( Spatial spatial ) {
        AnimComposer composer = spatial.getControl(AnimComposer.class);
        if( composer != null ) {
            return composer;
        }
        if( spatial instanceof Node ) {
            for( Spatial child : ((Node)spatial).getChildren() ) {
                composer = findComposer(child);
                if( composer != null ) {
                    return composer;
                }
            }
        }
        return null;
    }

    @Override
    public void setLayerAction( String layer, String action ) {
        composer.setCurrentAction(action, layer);
    }

    @Override
    public void setTime( String layer, double time ) {
        composer.setTime(layer, time);
    }
}
