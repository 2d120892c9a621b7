/*
 * Runs the remote player state machine without any network by firing its triggers by hand. Enter
 * and exit hooks on each of its five states record payloads and exits in order. A failure listener
 * records the state each String-payload failure left. The machine is then started a second time to
 * check that it can be reused and that the failure listener filters payloads by type.
 */
package zenratia.client.net;

import com.simsilica.fsm.StateMachine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static zenratia.client.net.NetworkState.*;

public class NetworkFsmTest {

    @Test
    public void remotePlayerFsmConnectsRetriesLoginAndTerminates() {
        StateMachine<String, String> fsm = new NetworkState().configureRemotePlayerFsm();
        List<String> events = new ArrayList<>();
        for( String s : Arrays.asList(STATE_CONNECTING, STATE_CONNECTED, STATE_AUTHENTICATING,
                                      STATE_LOGGING_IN, STATE_LOGGED_IN) ) {
            // Each enter records the state name with the trigger's payload, and each exit records
            // the state it leaves, so the list shows the exact order of the transitions.
            fsm.getState(s).onEnter(e -> events.add(s + ":" + e.getPayload()))
                           .onExit(() -> events.add("exit " + s));
        }
        List<Object> failures = new ArrayList<>();
        // The null from and to states match any transition on T_FAILURE. Only String payloads
        // reach this listener, which records the state the failure left.
        fsm.addTransitionListener(null, null, T_FAILURE, String.class, e -> failures.add(e.getFrom()));
        fsm.onStop(() -> events.add("stop"));

        fsm.start("localhost");
        // A trigger with no payload enters Connected with a null payload, which shows up as
        // "Connected:null".
        fsm.trigger(T_SUCCESS);
        fsm.trigger(T_LOGIN, "user");
        // A failure from Authenticating goes to Logging In and carries "bad token" as that state's
        // payload.
        fsm.trigger(T_FAILURE, "bad token");
        fsm.trigger(T_LOGIN, "user");
        fsm.trigger(T_SUCCESS, "user");
        // Logged In does not accept back: nothing changes
        fsm.trigger(T_BACK);
        // Disconnect from Logged In exits that state and stops the machine, which gives "exit
        // Logged In" and then "stop".
        fsm.trigger(T_DISCONNECT, "lost");
        // A stopped machine ignores triggers
        fsm.trigger(T_SUCCESS);

        assertEquals(Arrays.asList("Connecting:localhost", "exit Connecting", "Connected:null",
                                   "exit Connected", "Authenticating:user", "exit Authenticating",
                                   "Logging In:bad token", "exit Logging In", "Authenticating:user",
                                   "exit Authenticating", "Logged In:user", "exit Logged In", "stop"),
                     events);
        // Only one failure was fired, and it left Authenticating.
        assertEquals(Arrays.asList(STATE_AUTHENTICATING), failures);

        // The same machine serves the next start; a failure payload of another
        // type does not reach the String listener
        events.clear();
        fsm.start("again");
        fsm.trigger(T_SUCCESS);
        fsm.trigger(T_LOGIN, "user");
        // This payload is not a String: Logging In is still entered with it, as its toString
        // shows, but the String listener does not record it.
        fsm.trigger(T_FAILURE, new IOException("refused"));
        assertEquals(Arrays.asList("Connecting:again", "exit Connecting", "Connected:null", "exit Connected",
                                   "Authenticating:user", "exit Authenticating", "Logging In:java.io.IOException: refused"),
                     events);
        // The count stays at the one String failure from the first run.
        assertEquals(1, failures.size());
    }
}
