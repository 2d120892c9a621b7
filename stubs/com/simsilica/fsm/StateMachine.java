/*
 * Replacement: a small finite state machine standing in for an unpublished library.
 */
package com.simsilica.fsm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A finite state machine of states S driven by triggers T.  A state's
 *  own transitions and terminations take precedence over the default
 *  ones.  A termination leaves the current state, notifies the matching
 *  transition listeners and then runs the onStop runnables.  A trigger
 *  that the current state does not accept changes nothing.
 */
public class StateMachine<S, T> {

    static Logger log = LoggerFactory.getLogger(StateMachine.class);

    private final Map<S, State> states = new HashMap<>();
    private final Map<T, S> defaultTransitions = new HashMap<>();
    private final Set<T> defaultTerminations = new HashSet<>();
    private final List<ListenerEntry> listeners = new ArrayList<>();
    private final List<Runnable> stopListeners = new ArrayList<>();
    private S start;
    private S current;
    private boolean running;

    public StateMachine() {
    }

    public void addDefaultTermination( T trigger ) {
        defaultTerminations.add(trigger);
    }

    public void addDefaultTransition( T trigger, S to ) {
        defaultTransitions.put(trigger, to);
    }

    public State setStart( S state ) {
        this.start = state;
        return getState(state);
    }

    public State getState( S state ) {
        return states.computeIfAbsent(state, State::new);
    }

    /**
     *  Adds a listener for transitions matching the given from state, to state,
     *  trigger and payload type.  A null matches anything.
     */
    public <P> void addTransitionListener( S from, S to, T trigger, Class<P> payloadType,
                                           TransitionListener<S> listener ) {
        listeners.add(new ListenerEntry(from, to, trigger, payloadType, listener));
    }

    public void onStop( Runnable r ) {
        stopListeners.add(r);
    }

    public void start() {
        start(null);
    }

    public synchronized void start( Object payload ) {
        if( start == null ) {
            throw new IllegalStateException("No start state set");
        }
        running = true;
        current = start;
        getState(start).enter(new TransitionEvent<>(null, start, null, payload));
    }

    public void trigger( T trigger ) {
        trigger(trigger, null);
    }

    /**
     *  Returns true if the current state accepted the trigger.
     */
    public synchronized boolean trigger( T trigger, Object payload ) {
        if( !running ) {
            log.warn("Ignoring trigger:" + trigger + " on a stopped state machine");
            return false;
        }
        State state = getState(current);
        S to;
        boolean terminate;
        if( state.transitions.containsKey(trigger) ) {
            to = state.transitions.get(trigger);
            terminate = false;
        } else if( state.terminations.contains(trigger) ) {
            to = null;
            terminate = true;
        } else if( defaultTransitions.containsKey(trigger) ) {
            to = defaultTransitions.get(trigger);
            terminate = false;
        } else if( defaultTerminations.contains(trigger) ) {
            to = null;
            terminate = true;
        } else {
            log.warn("State:" + current + " does not accept trigger:" + trigger);
            return false;
        }
        TransitionEvent<S> event = new TransitionEvent<>(current, to, trigger, payload);
        state.exit(event);
        for( ListenerEntry entry : new ArrayList<>(listeners) ) {
            entry.fire(event, trigger, payload);
        }
        if( terminate ) {
            running = false;
            current = null;
            for( Runnable r : new ArrayList<>(stopListeners) ) {
                r.run();
            }
        } else {
            current = to;
            getState(to).enter(event);
        }
        return true;
    }

    /**
     *  The configuration of one state, returned for chaining.
     */
    public class State {
        private final S id;
        private final Map<T, S> transitions = new HashMap<>();
        private final Set<T> terminations = new HashSet<>();
        private final List<TransitionListener<S>> enterListeners = new ArrayList<>();
        private final List<TransitionListener<S>> exitListeners = new ArrayList<>();

        private State( S id ) {
            this.id = id;
        }

        public State addTransition( T trigger, S to ) {
            transitions.put(trigger, to);
            return this;
        }

        public State addTermination( T trigger ) {
            terminations.add(trigger);
            return this;
        }

        public State onEnter( Runnable r ) {
            return onEnter(e -> r.run());
        }

        public State onEnter( TransitionListener<S> l ) {
            enterListeners.add(l);
            return this;
        }

        public State onExit( Runnable r ) {
            return onExit(e -> r.run());
        }

        public State onExit( TransitionListener<S> l ) {
            exitListeners.add(l);
            return this;
        }

        private void enter( TransitionEvent<S> event ) {
            log.debug("enter:" + id);
            for( TransitionListener<S> l : enterListeners ) {
                l.transition(event);
            }
        }

        private void exit( TransitionEvent<S> event ) {
            log.debug("exit:" + id);
            for( TransitionListener<S> l : exitListeners ) {
                l.transition(event);
            }
        }
    }

    private class ListenerEntry {
        private final S from;
        private final S to;
        private final T trigger;
        private final Class<?> payloadType;
        private final TransitionListener<S> listener;

        public ListenerEntry( S from, S to, T trigger, Class<?> payloadType, TransitionListener<S> listener ) {
            this.from = from;
            this.to = to;
            this.trigger = trigger;
            this.payloadType = payloadType;
            this.listener = listener;
        }

        public void fire( TransitionEvent<S> event, T t, Object payload ) {
            if( from != null && !Objects.equals(from, event.getFrom()) ) {
                return;
            }
            if( to != null && !Objects.equals(to, event.getTo()) ) {
                return;
            }
            if( trigger != null && !Objects.equals(trigger, t) ) {
                return;
            }
            if( payloadType != null && !payloadType.isInstance(payload) ) {
                return;
            }
            listener.transition(event);
        }
    }
}
