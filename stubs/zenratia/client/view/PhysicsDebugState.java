/* Stand-in: a plain replacement for the physics debug view; it keeps the host and draws
   nothing. */
package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;

import zenratia.client.net.HostedGameState;

/**
 *  Physics debug view for a game hosted in this process.  Nothing is drawn.
 */
public class PhysicsDebugState extends BaseAppState {

    private final HostedGameState host;

    public PhysicsDebugState( HostedGameState host ) {
        this.host = host;
    }

    @Override
    protected void initialize( Application app ) {
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
    }

    @Override
    protected void onDisable() {
    }
}
