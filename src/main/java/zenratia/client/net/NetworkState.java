/*
 * Runs a single-player session as a local server plus a client that talks to it over localhost,
 * and coordinates the steps with one string state machine. The constructor defines the machine's
 * states and transitions. initialize() adds its side effects: error popups, progress text, lobby
 * visibility, saving game info and stopping. initialize must therefore run before
 * startSinglePlayer starts the machine. startSinglePlayer finds or creates the local player
 * entity, hosts the world, then adds lobby, time and connection child states. Account callbacks
 * are queued onto the application thread and turned into triggers. When the machine stops, stop()
 * closes the connection and host, drops every child state and re-enables the main menu.
 */
package zenratia.client.net;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.jme3.app.Application;
import com.simsilica.es.EntityId;
import com.simsilica.es.Name;
import com.simsilica.event.EventBus;
import com.simsilica.fsm.StateMachine;
import com.simsilica.fsm.TransitionEvent;
import com.simsilica.fsm.TransitionListener;
import com.simsilica.lemur.RangedValueModel;
import com.simsilica.sim.SimEvent;
import com.simsilica.state.CompositeAppState;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import zenratia.client.ConfigurationState;
import zenratia.client.GameInfo;
import zenratia.client.GuiState;
import zenratia.client.MainMenuState;
import zenratia.client.ProgressState;
import zenratia.net.AccountListener;
import zenratia.net.AccountSession;
import zenratia.net.client.AccountClientService;
import zenratia.world.WorldInfo;
import zenratia.world.WorldManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Will know how to start a local server and interact with it
 *  via network protocols.  This means that singleplayer games
 *  will always be running over localhost but that also means that
 *  the network code gets get testing most of the time.
 *
 *  The aggregated application state changes necessary to support
 *  these modes would be contained here.
 */
public class NetworkState extends CompositeAppState {

    /**
     * State names also serve as error dialog titles, because the failure and disconnect listeners
     * pass e.getFrom() as the title.
     */
    public static final String STATE_CONNECTING = "Connecting";
    public static final String STATE_CONNECTED = "Connected";
    public static final String STATE_LOGGING_IN = "Logging In";
    public static final String STATE_LOGGED_IN = "Logged In";
    public static final String STATE_AUTHENTICATING = "Authenticating";
    public static final String STATE_CREATE_ACCOUNT = "Create Account";
    public static final String STATE_WAIT_FOR_ACCOUNT = "Wait for Account";
    public static final String STATE_ENTERING_WORLD = "Entering World";
    public static final String STATE_PLAYING = "Playing";

    /**
     * The payload notes matter. The failure and disconnect listeners in initialize() choose their
     * handling by whether the payload is a String or a Throwable.
     */
    public static final String T_DISCONNECT = "disconnect"; // (string reason)
    public static final String T_SUCCESS = "success"; // (Object payload)
    public static final String T_FAILURE = "failure"; // (Object payload)
    public static final String T_BACK = "back"; // no payload
    public static final String T_EXIT = "exit"; // no payload
    public static final String T_LOGIN = "login"; // (string name)
    public static final String T_PLAY = "play"; // (EntityId selectedEntity)
    public static final String T_CHALLENGE = "challenge"; // Set<String> challenges
    public static final String T_CREATE = "create"; // String name


    private float nextTime = 5f;
    private int testIndex = 0;
    private String[][] testTriggers = { { NetworkState.T_SUCCESS, null  },
                                        { NetworkState.T_CHALLENGE, null  },
                                        { NetworkState.T_CREATE, null  },
                                        { NetworkState.T_CREATE, "MyUser"  },
                                        { NetworkState.T_SUCCESS, null  },
                                        { NetworkState.T_PLAY, "MyUser"  },
                                        };

    static Logger log = LoggerFactory.getLogger(NetworkState.class);

    private ConfigurationState config;
    private StateMachine<String, String> fsm;

    public NetworkState() {
        super();

        // Only the transition table is built here. Enter and exit actions that need other app
        // states are attached in initialize().
        fsm = configureRemotePlayerFsm();
    }

    protected String getHost() {
        try {
            InetAddress address = InetAddress.getLocalHost();
            return address.getHostName();
        } catch( IOException e ) {
            log.error("Error retriving local host information", e );
            // On lookup failure the userId becomes "<user>@unknown", which may then no longer
            // match the last game's user.
            return "unknown";
        }
    }

    protected void safeSleep( long ms ) {
        try {
            Thread.sleep( ms );
        } catch( InterruptedException e ) {
            throw new RuntimeException( "blah", e );
        }
    }

    public void trigger( String trigger ) {
        fsm.trigger(trigger);
    }

    public void startSinglePlayer( WorldManager world, GameInfo lastGame ) {
        log.info("startSinglePlayer(" + world + ", " + lastGame + ")");

        // Subscribes to simulation failure events handled by simFailed(). stop() removes the
        // subscription.
        EventBus.addListener(this, SimEvent.simFailed);

        // Right now the userId is just the username@machinename of the
        // player that is hosting.
        String user = System.getProperty("user.name");
        String host = getHost();
        // For example, OS user "sam" on host "desk" gives "sam@desk". This is the Name that
        // identifies the local player entity.
        String userId = user + "@" + host;

        EntityId player = world.findNamedEntity(userId);
        // The first session on a world creates a Name-only entity for this user. Later sessions
        // reuse it by name.
        if( player == null ) {
            log.info("World does not have a local player yet, creating one for:" + userId);
            player = world.getEntityData().createEntity();
            world.getEntityData().setComponents(player, new Name(userId));
        } else {
            log.info("Using existing player:" + userId + "  entityId:" + player);
        }

        if( lastGame != null ) {
            // A mismatch with the last saved game is only logged; the current user and entity are
            // still used.
            if( !Objects.equals(userId, lastGame.userId)
                || !Objects.equals(player, lastGame.userEntity) ) {
                log.warn("Last game's user does not match current user, user:" + userId + ", " + player
                         + "  last user:" + lastGame.userId + ", " + lastGame.userEntity);
            }
        }

        // The same token supplier goes to both the server and the later login, so the local login
        // presents the token the server was built with.
        Supplier<String> tokenSupplier = Suppliers.ofInstance("for now");
        // Fixed port. If it is already in use, building the HostedGameState throws and the catch
        // below handles it.
        int port = 8969;

        try {
            addChild(new HostedGameState(world, port, "single player", true, tokenSupplier));
        } catch( RuntimeException e ) {
            // For example the port is taken: report it through the fsm, which
            // shows the error and returns to the main menu.
            log.error("Error hosting game", e);
            // The hosted state never took over the world, so it is closed here. Starting the
            // machine lets the queued T_DISCONNECT show the error and, as a default termination,
            // run stop() to bring back the main menu. The unwrapped cause selects the Throwable
            // listener.
            world.close();
            fsm.start("localhost");
            getApplication().enqueue(() -> fsm.trigger(T_DISCONNECT, e.getCause() != null ? e.getCause() : e));
            return;
        }
        // Added before the connection, so the lobby already exists when loginStatus looks it up
        // with getState.
        addChild(new LobbyState(fsm));
        addChild(new TimeState());

        // Connects to the loopback address, so even single-player play goes through the network
        // code.
        ConnectionState connection = addChild(new ConnectionState(fsm, "127.0.0.1", port, tokenSupplier));
        AccountClientService account = connection.getService(AccountClientService.class);
        account.addAccountListener(new AccountListener() {

                @Override
                public void challenge( Set<String> caps ) {
                    log.info("challenge(" + Arrays.asList(caps) + ")");
                    getApplication().enqueue(() -> {
                        // Log in with the local userId and token
                        fsm.trigger(T_LOGIN, userId);
                        account.login(userId, tokenSupplier.get());
                    });
                }

                @Override
                public void loginStatus( boolean loggedIn, String message ) {
                    log.info("loginStatus(" + loggedIn + ", " + message + ")");
                    getApplication().enqueue(() -> {
                        if( loggedIn ) {
                            // The player is set before T_SUCCESS. Entering "Logged In" then
                            // enables the lobby, whose onEnable needs the player to build its
                            // character list.
                            getState(LobbyState.class).setPlayer(account.getUserEntity());
                            fsm.trigger(T_SUCCESS, message);
                        } else {
                            // A failed login returns "Authenticating" to "Logging In", and the
                            // String payload is shown as an error.
                            fsm.trigger(T_FAILURE, message);
                        }
                    });
                }

            });

        // NOW... we can kick off the fsm
        fsm.start("localhost");
    }

    protected void stop() {
        log.info("stop()");
        EventBus.removeListener(this, SimEvent.simFailed);
        ConnectionState connection = getChild(ConnectionState.class);
        // The client connection is closed before the server it talks to. Each child is closed
        // before being removed.
        if( connection != null ) {
            connection.close();
            removeChild(connection);
        }
        HostedGameState hostedGame = getChild(HostedGameState.class);
        if( hostedGame != null ) {
            hostedGame.close();
            removeChild(hostedGame);
        }
        // Removes the remaining children, such as the lobby and time state.
        clearChildren();

        getState(MainMenuState.class).setEnabled(true);
    }

    protected void saveGameInfo() {
        // Runs on entering "Entering World" and fails if no game is being hosted.
        HostedGameState host = getState(HostedGameState.class);
        if( host == null ) {
            throw new RuntimeException("Not in a game");
        }

        // Get the account state
        WorldManager world = host.getWorldManager();
        WorldInfo info = world.getInfo();
        AccountSession account = getState(ConnectionState.class, true).getService(AccountSession.class);
        EntityId user = account.getUserEntity();
        String userId = world.getName(user);

        // Records the world directory, the user's name and the user entity. The last field is left
        // null.
        GameInfo game = new GameInfo(info.getDirectory(), userId, user, null);
        log.info("gameInfo:");
        log.info("  world:" + info);
        log.info("  userId:" + userId + "  user entity:" + user);

        // Stored as "lastGame". A later startSinglePlayer compares it with the current userId and
        // player entity.
        config.set("lastGame", game);
    }

    protected StateMachine<String, String> configureRemotePlayerFsm() {

        // Happy path: Connecting, then success to Connected, then login to Authenticating, then
        // success to Logged In, then play to Entering World, then success to Playing. Disconnect
        // and exit end the machine from any state. Back ends it from Logging In and Authenticating
        // and returns to Logging In or Logged In elsewhere.
        StateMachine<String, String> fsm = new StateMachine<>();

        fsm.addDefaultTermination(T_DISCONNECT);
        fsm.addDefaultTermination(T_EXIT);

        fsm.setStart(STATE_CONNECTING)
                .addTransition(T_SUCCESS, STATE_CONNECTED);
        fsm.getState(STATE_CONNECTED)
                .addTransition(T_CHALLENGE, STATE_LOGGING_IN)
                .addTransition(T_LOGIN, STATE_AUTHENTICATING);
        fsm.getState(STATE_LOGGING_IN)
                .addTermination(T_BACK)
                .addTransition(T_LOGIN, STATE_AUTHENTICATING)
                .addTransition(T_CREATE, STATE_CREATE_ACCOUNT);
        fsm.getState(STATE_AUTHENTICATING)
                .addTermination(T_BACK)
                .addTransition(T_FAILURE, STATE_LOGGING_IN)
                .addTransition(T_SUCCESS, STATE_LOGGED_IN);
        fsm.getState(STATE_CREATE_ACCOUNT)
                .addTransition(T_BACK, STATE_LOGGING_IN)
                .addTransition(T_CREATE, STATE_WAIT_FOR_ACCOUNT);
        fsm.getState(STATE_WAIT_FOR_ACCOUNT)
                .addTransition(T_BACK, STATE_LOGGING_IN)
                .addTransition(T_FAILURE, STATE_CREATE_ACCOUNT)
                .addTransition(T_SUCCESS, STATE_LOGGED_IN);
        fsm.getState(STATE_LOGGED_IN)
                .addTransition(T_PLAY, STATE_ENTERING_WORLD);
        fsm.getState(STATE_ENTERING_WORLD)
                .addTransition(T_BACK, STATE_LOGGED_IN)
                .addTransition(T_FAILURE, STATE_LOGGED_IN)
                .addTransition(T_SUCCESS, STATE_PLAYING);
        fsm.getState(STATE_PLAYING)
            .addTransition(T_BACK, STATE_LOGGED_IN);

        return fsm;
    }

    @Override
    protected void initialize( Application app ) {
        config = getState(ConfigurationState.class, true);

        // Four listeners cover failure and disconnect, each split by payload type. All are queued
        // onto the application thread, where the GUI may be touched.
        fsm.addTransitionListener(null, null, NetworkState.T_FAILURE, String.class, e-> getApplication().enqueue(()-> {
            getState(GuiState.class).showError(String.valueOf(e.getFrom()), String.valueOf((Object)e.getPayload()));
        }));

        fsm.addTransitionListener(null, null, NetworkState.T_FAILURE, Throwable.class, e-> getApplication().enqueue(()-> {
            // For a Throwable, its message is shown. A null message falls back to the Throwable's
            // string form.
            String msg = e.getPayload(Throwable.class).getMessage();
            if( msg == null ) {
                msg = String.valueOf((Object)e.getPayload());
            }
            getState(GuiState.class).showError(String.valueOf(e.getFrom()), msg);
        }));

        fsm.addTransitionListener(null, null, NetworkState.T_DISCONNECT, String.class, e-> getApplication().enqueue(()-> {
            getState(GuiState.class).showError(String.valueOf(e.getFrom()), String.valueOf((Object)e.getPayload()));
        }));

        fsm.addTransitionListener(null, null, NetworkState.T_DISCONNECT, Throwable.class, e-> getApplication().enqueue(()-> {
            String msg = e.getPayload(Throwable.class).getMessage();
            if( msg == null ) {
                msg = String.valueOf((Object)e.getPayload());
            }
            getState(GuiState.class).showError(String.valueOf(e.getFrom()), msg);
        }));

        // Each state shows progress text on entry and clears it on exit through an
        // UpdateProgress(null).
        fsm.setStart(STATE_CONNECTING)
                .onEnter(new UpdateProgress("Connecting:"))
                .onExit(new UpdateProgress(null));
        fsm.getState(STATE_CONNECTED)
                .onEnter(new UpdateProgress("Waiting for server..."))
                .onExit(new UpdateProgress(null));
        fsm.getState(STATE_AUTHENTICATING)
                .onEnter(new UpdateProgress("Authenticating:"))
                .onExit(new UpdateProgress(null));
        fsm.getState(STATE_WAIT_FOR_ACCOUNT)
                .onEnter(new UpdateProgress("Creating account:"))
                .onExit(new UpdateProgress(null));
        // Saves the last-game info as soon as play is chosen, before the world is entered.
        fsm.getState(STATE_ENTERING_WORLD)
                .onEnter(this::saveGameInfo);
        // The lobby is visible exactly while the machine is in "Logged In".
        fsm.getState(STATE_LOGGED_IN)
                .onEnter(()->getState(LobbyState.class).setEnabled(true))
                .onExit(()->getState(LobbyState.class).setEnabled(false));

        // Every way the machine ends leads to stop().
        fsm.onStop(this::stop);
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
    }

    @Override
    public void update( float tpf ) {
    }

    @Override
    protected void onDisable() {
    }

    /**
     * Receives the simulation failure event subscribed in startSinglePlayer.
     */
    protected void simFailed( SimEvent event ) {
        log.info("simulation failed to start");
        getApplication().enqueue(()-> {
        });
    }

    /**
     *  The network fsm is a global fsm.  When doing anything asynchronous
     *  we need to track that it is part of the overall procedure of starting
     *  a game session.  Sometimes this is stupid little text output and
     *  sometimes this is a progress bar showing the completeness of some
     *  operation, but either way because the whole network fsm is global to
     *  a procedure we track some state about what we're currently doing here.
     *
     *  We do it here so that the state in the FSM definition doesn't get
     *  too ugly.
     */
    protected class UpdateProgress implements TransitionListener<String> {

        /**
         * A null text marks a listener that clears the tracker's text instead of setting it.
         */
        private String text;
        private RangedValueModel progressValue;


        public UpdateProgress( String text ) {
            this(text, null);
        }

        public UpdateProgress( String text, RangedValueModel progressValue ) {
            this.text = text;
            this.progressValue = progressValue;
        }

        @Override
        public void transition( TransitionEvent<String> t ) {
            log.info("Update progress:" + t);
            // Every instance writes to the same "network" tracker, created on first use. Each
            // transition overwrites the previous text.
            ProgressState.ProgressTracker tracker = getState(ProgressState.class).getTracker("network", true);
            if( text == null ) {
                tracker.setText(null);
            } else {
                if( progressValue != null ) {
                    // Applied only when the two-argument constructor supplied a model.
                    tracker.setValue(progressValue);
                }

                Object payload = t.getPayload();
                if( payload != null ) {
                    // The payload is appended directly, so "Connecting:" with payload "localhost"
                    // shows "Connecting:localhost".
                    tracker.setText(text + payload);
                } else {
                    tracker.setText(text);
                }
            }
        }
    }

}
