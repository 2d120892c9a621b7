/*
 * Runs a hosted game server over a WorldManager as an application state and publishes its status
 * as display text. The constructor builds the GameServer and registers a connection listener.
 * initialize() starts the server, sets the hosting text to "Online" and records the first
 * connection count. The count is recomputed whenever a connection is added or removed. close()
 * tells connected clients the server is going down, sets the text to "Offline" and closes the
 * world. It does this work only once, because it nulls the server reference the first time it
 * runs.
 */
package zenratia.client.net;

import com.google.common.base.Supplier;
import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.network.ConnectionListener;
import com.jme3.network.HostedConnection;
import com.jme3.network.Server;
import com.simsilica.es.EntityData;
import com.simsilica.lemur.core.VersionedHolder;
import com.simsilica.lemur.core.VersionedObject;
import com.simsilica.sim.GameSystemManager;

import java.io.IOException;
import java.net.InetAddress;

import zenratia.server.GameServer;
import zenratia.world.WorldManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Holds a singleplayer game in progress.
 */
public class HostedGameState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(HostedGameState.class);

    private WorldManager worldManager;
    private GameServer gameServer;
    private int port;
    private boolean singlePlayer;
    private Supplier<String> tokenSupplier;
    private GameSystemManager systems;
    private EntityData ed;

    /**
     * Text readers can poll: empty until initialize() sets "Online", then "Offline" after close().
     * Being versioned lets a display notice changes without comparing strings.
     */
    private VersionedHolder<String> hostingState = new VersionedHolder<>("");
    /**
     * Decimal text of the server's current connection count, such as "2". It is empty until
     * initialize() runs.
     */
    private VersionedHolder<String> connectionCount = new VersionedHolder<>("");

    /**
     * Created with the state so the constructor can register it on the server before the server is
     * started.
     */
    private ConnectionListener connectionListener = new ConnectionObserver();

    public HostedGameState( WorldManager worldManager, int port, String description,
                            boolean singlePlayer, Supplier<String> tokenSupplier ) {
        try {
            this.worldManager = worldManager;
            this.singlePlayer = singlePlayer;
            this.port = port;
            this.tokenSupplier = tokenSupplier;

            // No specific address to bind to for now
            InetAddress address = null;

            // A null address binds no specific interface. Failure to build the server surfaces as
            // an IOException.
            gameServer = new GameServer(worldManager, tokenSupplier, address, port, description);
            systems = gameServer.getSystems();
            ed = worldManager.getEntityData();

            gameServer.getServer().addConnectionListener(connectionListener);
        } catch( IOException e ) {
            // The checked error is wrapped. NetworkState.startSinglePlayer catches the
            // RuntimeException and reports its cause.
            throw new RuntimeException("Error creating server", e);
        }
    }

    public boolean isSinglePlayer() {
        return singlePlayer;
    }

    public int getPort() {
        return port;
    }

    public WorldManager getWorldManager() {
        return worldManager;
    }

    public GameSystemManager getSystems() {
        return systems;
    }

    public GameServer getGameServer() {
        return gameServer;
    }

    public VersionedObject<String> getHostingState() {
        return hostingState;
    }

    public VersionedObject<String> getConnectionCount() {
        return connectionCount;
    }

    public void startGame() {
        log.info("startGame()");
    }

    public void close() {
        close( "Shutting down." );
    }

    public void close( String message ) {
        // A null server means close already ran. Both cleanup() and NetworkState.stop() call
        // close, so the second call returns here.
        if( gameServer == null ) {
            return;
        }

        // Notify all clients we are closing
        gameServer.close(message);

        hostingState.setObject("Offline");

        // Nulling the server is what makes later close calls no-ops.
        gameServer = null;

        worldManager.close();
    }

    @Override
    protected void initialize( Application app ) {

        // getState returns the first attached instance of this class. A second HostedGameState
        // therefore fails here instead of starting another server.
        if( getState(HostedGameState.class) != this ) {
            throw new RuntimeException("More than one HostState is not allowed.");
        }

        // The server is only started once this state is attached and initialized, not when it is
        // constructed.
        gameServer.start();

        hostingState.setObject("Online");

        // Seeds the count after start, since the listener only reports later changes.
        resetConnectionCount();
    }

    @Override
    protected void cleanup( Application app ) {
        close();
    }

    @Override
    protected void onEnable() {
    }

    @Override
    protected void onDisable() {
    }

    protected void resetConnectionCount() {
        // Reads the server's full connection list each time instead of incrementing. Missed or
        // repeated events therefore still leave the right number.
        connectionCount.setObject(String.valueOf(gameServer.getServer().getConnections().size()));
    }

    private class ConnectionObserver implements ConnectionListener {

        @Override
        public void connectionAdded( Server server, HostedConnection conn ) {
            resetConnectionCount();
        }

        @Override
        public void connectionRemoved( Server server, HostedConnection conn ) {
            resetConnectionCount();
        }
    }

}
