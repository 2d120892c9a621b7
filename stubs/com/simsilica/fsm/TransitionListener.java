/*
 * Replacement: a small finite state machine standing in for an unpublished library.
 */
package com.simsilica.fsm;

/**
 *  Notified when a state machine enters, leaves or passes through
 *  a transition.
 */
public interface TransitionListener<S> {

    public void transition( TransitionEvent<S> event );
}
