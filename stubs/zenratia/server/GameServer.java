/*
 * Stand-in: the game's server.  A plain host that lets the client's code run
 * over localhost: it hosts the world's entities, chat, the account session
 * (challenge, login, characters, entering the world) and the game session
 * (avatar, logged actions and commands, a server shell with help and echo).
 * It simulates nothing.
 */
package zenratia.server;

import com.google.common.base.Supplier;
import com.jme3.network.HostedConnection;
import com.jme3.network.MessageConnection;
import com.jme3.network.Server;
import com.jme3.network.base.DefaultServer;
import com.jme3.network.kernel.tcp.SelectorKernel;
import com.jme3.network.kernel.udp.UdpKernel;
import com.jme3.network.serializing.Serializer;
import com.jme3.network.serializing.serializers.FieldSerializer;
import com.jme3.network.service.AbstractHostedConnectionService;
import com.jme3.network.service.HostedServiceManager;
import com.jme3.network.service.rmi.RmiHostedService;
import com.jme3.network.service.rmi.RmiRegistry;
import com.jme3.network.service.rpc.RpcHostedService;
import com.simsilica.bpos.BodyPosition;
import com.simsilica.crig.es.AnimationConfig;
import com.simsilica.crig.es.LayerConfig;
import com.simsilica.es.CreatedBy;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.Name;
import com.simsilica.es.server.EntityDataHostedService;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.mathd.Vec3d;
import com.simsilica.net.server.ChatHostedService;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.GameLoop;
import com.simsilica.sim.GameSystemManager;
import com.simsilica.sim.SimTime;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.channels.Selector;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import zenratia.es.ContainerVolume;
import zenratia.es.Holding;
import zenratia.es.ObjectVolume;
import zenratia.net.AccountListener;
import zenratia.net.AccountSession;
import zenratia.net.GameSession;
import zenratia.net.GameSessionListener;
import zenratia.shell.CommandShell;
import zenratia.shell.Echo;
import zenratia.shell.Help;
import zenratia.world.WorldManager;
import zenratia.world.es.WorldAge;
import zenratia.world.es.WorldSeed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameServer {

    static Logger log = LoggerFactory.getLogger(GameServer.class);

    public static final String GAME_NAME = "Zenratia";
    public static final int PROTOCOL_VERSION = 1;

    private WorldManager world;
    private Supplier<String> tokens;
    private int port;
    private Server server;
    private SelectorKernel tcpKernel;
    private GameSystemManager systems;
    private GameLoop loop;
    private EntityDataHostedService entityService;
    private ChatHostedService chatService;

    public GameServer( WorldManager world, Supplier<String> tokens, InetAddress address,
                       int port, String description ) throws IOException {
        this.world = world;
        this.tokens = tokens;
        this.port = port;
        log.info("Creating server:" + description + " on port:" + port);

        // The network kernel binds only on start(): find a port that is
        // taken here, where the caller expects it.
        new ServerSocket(port, 1, address).close();

        // A server started before in this process locked the registry
        Serializer.setReadOnly(false);
        for( Class<?> type : Arrays.asList(Name.class, CreatedBy.class, WorldSeed.class, WorldAge.class,
                                           Holding.class, ObjectVolume.class, ContainerVolume.class,
                                           ShapeInfo.class, Vec3d.class, BodyPosition.class, AnimationConfig.class,
                                           LayerConfig.class) ) {
            if( Serializer.getExactSerializerRegistration(type) == null ) {
                Serializer.registerClass(type, new FieldSerializer());
            }
        }

        tcpKernel = new SelectorKernel(port);
        server = new DefaultServer(GAME_NAME, PROTOCOL_VERSION, tcpKernel, new UdpKernel(port));
        entityService = new EntityDataHostedService(MessageConnection.CHANNEL_DEFAULT_RELIABLE,
                                                    world.getEntityData());
        chatService = new ChatHostedService();
        chatService.setAutoHost(false);
        server.getServices().addServices(new RpcHostedService(), new RmiHostedService(), entityService, chatService,
                                         new SessionHostedService());

        systems = new GameSystemManager();
        systems.addSystem(new EntityUpdates());
        loop = new GameLoop(systems);
    }

    public GameSystemManager getSystems() {
        return systems;
    }

    public Server getServer() {
        return server;
    }

    public void start() {
        log.info("start()");
        loop.start();
        server.start();
    }

    public void close( String message ) {
        log.info("close(" + message + ")");
        if( server.isRunning() ) {
            for( HostedConnection conn : server.getConnections() ) {
                conn.close(message);
            }
            // The network kernel can stop without closing its selector, which
            // then keeps the closed listening socket, and so the port, alive
            Selector selector = getSelector();
            server.close();
            try {
                selector.close();
            } catch( IOException e ) {
                log.error("Error closing the network selector", e);
            }
        }
        loop.stop();
    }

    /**
     *  Returns the selector of the network kernel's thread.
     */
    private Selector getSelector() {
        try {
            Field threadField = SelectorKernel.class.getDeclaredField("thread");
            threadField.setAccessible(true);
            Object thread = threadField.get(tcpKernel);
            Field selectorField = thread.getClass().getDeclaredField("selector");
            selectorField.setAccessible(true);
            return (Selector)selectorField.get(thread);
        } catch( ReflectiveOperationException e ) {
            throw new RuntimeException("Error finding the network selector", e);
        }
    }

    /**
     *  Sends the entity changes to the clients each frame of the game loop.
     */
    private class EntityUpdates extends AbstractGameSystem {
        @Override
        protected void initialize() {
        }

        @Override
        public void update( SimTime time ) {
            entityService.sendUpdates();
        }

        @Override
        protected void terminate() {
        }
    }

    /**
     *  Hosts the account and game sessions of each connection over RMI.
     */
    private class SessionHostedService extends AbstractHostedConnectionService {

        private RmiHostedService rmiService;

        @Override
        protected void onInitialize( HostedServiceManager s ) {
            rmiService = getService(RmiHostedService.class);
        }

        @Override
        public void startHostingOnConnection( HostedConnection conn ) {
            RmiRegistry rmi = rmiService.getRmiRegistry(conn);
            PlayerSession session = new PlayerSession(conn, rmi);
            rmi.share(session.account, AccountSession.class);
            rmi.share(session.game, GameSession.class);

            // The client shares its listener as it starts: send the challenge once it is there.
            Thread challenger = new Thread(() -> {
                for( int i = 0; i < 500 && conn.getServer().getConnection(conn.getId()) != null; i++ ) {
                    AccountListener listener = rmi.getRemoteObject(AccountListener.class);
                    if( listener != null ) {
                        listener.challenge(new HashSet<>(Collections.singleton("token")));
                        return;
                    }
                    try {
                        Thread.sleep(10);
                    } catch( InterruptedException e ) {
                        return;
                    }
                }
                log.warn("No account listener from:" + conn);
            }, "Challenge:" + conn.getId());
            challenger.setDaemon(true);
            challenger.start();
        }

        @Override
        public void stopHostingOnConnection( HostedConnection conn ) {
        }
    }

    /**
     *  One connection's player: the account half and the game half.
     */
    private class PlayerSession {
        private HostedConnection conn;
        private RmiRegistry rmi;
        private EntityData ed = world.getEntityData();
        private volatile EntityId player;
        private volatile EntityId avatar;
        private CommandShell shell = new CommandShell();
        private AccountSession account = new AccountImpl();
        private GameSession game = new GameImpl();

        public PlayerSession( HostedConnection conn, RmiRegistry rmi ) {
            this.conn = conn;
            this.rmi = rmi;
            shell.addCommand("help", new Help());
            shell.addCommand("echo", new Echo());
            shell.setOutput(line -> rmi.getRemoteObject(GameSessionListener.class).newConsoleMessage(line));
        }

        private class AccountImpl implements AccountSession {

            @Override
            public void login( String userId, String token ) {
                log.info("login(" + userId + ")");
                AccountListener listener = rmi.getRemoteObject(AccountListener.class);
                if( !tokens.get().equals(token) ) {
                    listener.loginStatus(false, "Invalid token for:" + userId);
                    return;
                }
                EntityId id = world.findNamedEntity(userId);
                if( id == null ) {
                    listener.loginStatus(false, "Unknown user:" + userId);
                    return;
                }
                player = id;
                chatService.startHostingOnConnection(conn, userId);
                listener.loginStatus(true, userId);
            }

            @Override
            public EntityId getUserEntity() {
                return player;
            }

            @Override
            public EntityId getWorldEntity() {
                return world.getWorldEntity();
            }

            @Override
            public void createCharacter( String name ) {
                log.info("createCharacter(" + name + ") for:" + player);
                if( player == null ) {
                    throw new IllegalStateException("Not logged in");
                }
                EntityId character = ed.createEntity();
                ed.setComponents(character, new Name(name), new CreatedBy(player));
            }

            @Override
            public void enterWorld( EntityId character ) {
                log.info("enterWorld(" + character + ")");
                CreatedBy creator = ed.getComponent(character, CreatedBy.class);
                if( player == null || creator == null || !player.equals(creator.getCreatorId()) ) {
                    throw new IllegalArgumentException("Not a character of this player:" + character);
                }
                if( ed.getComponent(character, Holding.class) == null ) {
                    EntityId tool = ed.createEntity();
                    ed.setComponents(tool, new Name("Digger"));
                    ed.setComponent(character, new Holding(tool));
                }
                if( ed.findEntities(Filters.fieldEquals(CreatedBy.class, "creatorId", character),
                                    CreatedBy.class, ShapeInfo.class).isEmpty() ) {
                    EntityId chest = ed.createEntity();
                    ed.setComponents(chest, ShapeInfo.create("Models/Items/chest.blocks", 0.016, ed),
                                     new ObjectVolume(new Vec3d(0.08, 0.064, 0.048)),
                                     new ContainerVolume(new Vec3d(0.064, 0.048, 0.032)),
                                     new CreatedBy(character));
                    EntityId book = ed.createEntity();
                    ed.setComponents(book, ShapeInfo.create("Models/Items/book.blocks", 0.016, ed),
                                     new ObjectVolume(new Vec3d(0.064, 0.016, 0.08)),
                                     new CreatedBy(character));
                }
                avatar = character;
                rmi.getRemoteObject(GameSessionListener.class).setAvatar(character);
            }
        }

        private class GameImpl implements GameSession {

            @Override
            public EntityId getAvatar() {
                return avatar;
            }

            @Override
            public void runAction( EntityId target, String action, Object... parms ) {
                log.info("runAction(" + target + ", " + action + ", " + Arrays.asList(parms) + ")");
            }

            @Override
            public void executeCommand( String command, EntityId target, Object... parms ) {
                log.info("executeCommand(" + command + ", " + target + ", " + Arrays.asList(parms) + ")");
            }

            @Override
            public void executeShell( String line ) {
                log.info("executeShell(" + line + ")");
                shell.execute(line);
            }
        }
    }
}
