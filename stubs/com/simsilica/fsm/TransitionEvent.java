/*
 * Replacement: a small finite state machine standing in for an unpublished library.
 */
package com.simsilica.fsm;

/**
 *  Describes one transition: the state left, the state entered (null
 *  when the machine terminates), the trigger and its payload.
 */
public class TransitionEvent<S> {

    private S from;
    private S to;
    private Object trigger;
    private Object payload;

    public TransitionEvent( S from, S to, Object trigger, Object payload ) {
        this.from = from;
        this.to = to;
        this.trigger = trigger;
        this.payload = payload;
    }

    public S getFrom() {
        return from;
    }

    public S getTo() {
        return to;
    }

    @SuppressWarnings("unchecked")
    public <P> P getPayload() {
        return (P)payload;
    }

    public <P> P getPayload( Class<P> type ) {
        return type.cast(payload);
    }

    @Override
    public String toString() {
        return "TransitionEvent[" + from + " -> " + to + ", trigger=" + trigger + ", payload=" + payload + "]";
    }
}
