/* Stand-in: a plain replacement for the unpublished bpos body position component; it holds a
   client-side buffer of position transitions. */
package com.simsilica.bpos;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityId;
import com.simsilica.mathd.trans.TransitionBuffer;

/**
 *  Body position of an entity.  The buffer is made on the client by
 *  initialize() and is not sent over the network.
 */
public class BodyPosition implements EntityComponent {

    private transient TransitionBuffer<ChildPositionTransition3d> buffer;

    public BodyPosition() {
    }

    /**
     *  Makes the transition buffer of the given size if not made yet.
     */
    public void initialize( EntityId id, int size ) {
        if( buffer == null ) {
            buffer = new TransitionBuffer<>(size);
        }
    }

    public TransitionBuffer<ChildPositionTransition3d> getBuffer() {
        return buffer;
    }

    @Override
    public String toString() {
        return "BodyPosition[buffer=" + buffer + "]";
    }
}
