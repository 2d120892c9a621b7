/*
 * Builds a network client with a fixed set of services in the constructor, then connects from a
 * daemon thread started in initialize() so the render thread does not wait. Connection events
 * arrive on other threads and reach the state machine through the application's queue, so the
 * triggers run on the application thread. After close(), which cleanup() also calls, disconnect
 * reports are dropped so a shutdown is not reported as a lost connection. Other states reach the
 * services, the entity data and the connection clock through this state.
 */
package zenratia.client.net;

import com.google.common.base.Supplier;
import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.network.Client;
import com.jme3.network.ClientStateListener;
import com.jme3.network.ErrorListener;
import com.jme3.network.MessageConnection;
import com.jme3.network.Network;
import com.jme3.network.NetworkClient;
import com.jme3.network.service.ClientService;
import com.jme3.network.service.rmi.RmiClientService;
import com.jme3.network.service.rpc.RpcClientService;
import com.simsilica.es.EntityData;
import com.simsilica.es.client.EntityDataClientService;
import com.simsilica.ethereal.TimeSource;
import com.simsilica.fsm.StateMachine;
import com.simsilica.mworld.net.client.WorldClientService;
import com.simsilica.net.client.ChatClientService;

import java.util.Arrays;
import java.util.List;

import zenratia.net.client.AccountClientService;
import zenratia.net.client.GameSessionClientService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The client's connection to a game server.  It connects on a
 *  background thread and reports to the network state machine:
 *  T_SUCCESS once connected, T_DISCONNECT with the reason when the
 *  connect fails or the connection drops.
 */
public class ConnectionState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(ConnectionState.class);

    public static final String GAME_NAME = "Zenratia";
    public static final int PROTOCOL_VERSION = 1;

    private StateMachine<String, String> fsm;
    private String host;
    private int port;
    private Supplier<String> tokens;
    private NetworkClient client;
    private List<ClientService> services;
    /**
     * It is written by close() and read in disconnected() on connect or network threads, so it is
     * volatile.
     */
    private volatile boolean closing;
    private long startTime = System.nanoTime();
    private TimeSource timeSource = () -> System.nanoTime() - startTime;

    public ConnectionState( StateMachine<String, String> fsm, String host, int port, Supplier<String> tokens ) {
        this.fsm = fsm;
        this.host = host;
        this.port = port;
        this.tokens = tokens;

        this.client = Network.createClient(GAME_NAME, PROTOCOL_VERSION);
        // getService() searches this list in order, so the first service of a given type wins.
        this.services = Arrays.asList(new RpcClientService(),
                                      new RmiClientService(),
                                      new EntityDataClientService(MessageConnection.CHANNEL_DEFAULT_RELIABLE),
                                      new ChatClientService(),
                                      new AccountClientService(),
                                      new GameSessionClientService(),
                                      new WorldClientService());
        for( ClientService service : services ) {
            client.getServices().addService(service);
        }
        client.addClientStateListener(new ConnectionObserver());
        client.addErrorListener(new ConnectionErrors());
    }

    /**
     *  Returns the first of the client's services that is of the given type.
     */
    public <T> T getService( Class<T> type ) {
        for( ClientService service : services ) {
            if( type.isInstance(service) ) {
                return type.cast(service);
            }
        }
        // Returns null when no service matches; getEntityData() relies on the entity data service
        // being in the list.
        return null;
    }

    public EntityData getEntityData() {
        return getService(EntityDataClientService.class).getEntityData();
    }

    /**
     *  The time of the connection in nanoseconds.  The server runs on this
     *  machine's clock, so the time counts from when the connection was made.
     */
    public TimeSource getRemoteTimeSource() {
        return timeSource;
    }

    public void close() {
        closing = true;
        // close() can run before the connect thread has started the client, or after a failed
        // connect, so only a started client is closed.
        if( client.isStarted() ) {
            client.close();
        }
    }

    protected void connect() {
        log.info("Connecting to:" + host + ":" + port);
        try {
            // The same port is used for both TCP and UDP.
            client.connectToServer(host, port, port);
            client.start();
        } catch( Exception e ) {
            log.error("Error connecting to:" + host + ":" + port, e);
            // A failed connect reports through the same path as a dropped connection, so the state
            // machine sees T_DISCONNECT with the exception as the reason.
            disconnected(e);
        }
    }

    protected void disconnected( Object reason ) {
        if( closing ) {
            return;
        }
        // The trigger is queued to run on the application's thread because this can be called from
        // the connect thread or from network threads.
        getApplication().enqueue(() -> fsm.trigger(NetworkState.T_DISCONNECT, reason));
    }

    @Override
    protected void initialize( Application app ) {
        Thread connector = new Thread(this::connect, "Connector:" + host + ":" + port);
        // As a daemon, the thread cannot keep the JVM alive if the application exits while it is
        // still connecting.
        connector.setDaemon(true);
        connector.start();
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

    private class ConnectionObserver implements ClientStateListener {

        @Override
        public void clientConnected( Client c ) {
            log.info("clientConnected(" + c + ")");
            getApplication().enqueue(() -> fsm.trigger(NetworkState.T_SUCCESS));
        }

        @Override
        public void clientDisconnected( Client c, DisconnectInfo info ) {
            log.info("clientDisconnected(" + c + ", " + info + ")");
            // A disconnect without a reason reports the text "Connection lost".
            disconnected(info != null && info.reason != null ? info.reason : "Connection lost");
        }
    }

    private class ConnectionErrors implements ErrorListener<Client> {

        @Override
        public void handleError( Client source, Throwable t ) {
            log.error("Connection error", t);
            disconnected(t);
        }
    }
}
