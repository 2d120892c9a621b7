/*
 * Forwards GameSession calls to the server's remote GameSession, looked up through RMI on first
 * use and cached. It relays the server's setAvatar and newConsoleMessage callbacks to the
 * registered listeners. The avatar id is shared between the callback and callers: setAvatar stores
 * it before notifying anyone. getAvatar() returns the stored id or, if none has arrived, asks the
 * server and keeps a non-null answer. onInitialize() must run before any call.
 */
package zenratia.net.client;

import com.jme3.network.service.AbstractClientService;
import com.jme3.network.service.ClientServiceManager;
import com.jme3.network.service.rmi.RmiClientService;
import com.simsilica.es.EntityId;

import java.util.concurrent.CopyOnWriteArrayList;

import zenratia.net.GameSession;
import zenratia.net.GameSessionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Client side of the game session: passes the calls on to the
 *  server's GameSession and the server's callbacks on to the
 *  registered GameSessionListeners.
 */
public class GameSessionClientService extends AbstractClientService implements GameSession {

    static Logger log = LoggerFactory.getLogger(GameSessionClientService.class);

    private RmiClientService rmiService;
    private GameSession delegate;
    private GameSessionObserver callback = new GameSessionObserver();
    private CopyOnWriteArrayList<GameSessionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * volatile so an id written by the server callback is seen by threads calling getAvatar()
     * without locking.
     */
    private volatile EntityId avatar;

    public void addGameSessionListener( GameSessionListener l ) {
        listeners.add(l);
    }

    public void removeGameSessionListener( GameSessionListener l ) {
        listeners.remove(l);
    }

    protected GameSession getDelegate() {
        if( delegate == null ) {
            delegate = rmiService.getRemoteObject(GameSession.class);
        }
        return delegate;
    }

    /**
     *  Returns the avatar as the server told it, asking the server
     *  if it has not told it yet.
     */
    @Override
    public EntityId getAvatar() {
        if( avatar == null ) {
            // A null answer is not kept, so the next call asks the server again.
            avatar = getDelegate().getAvatar();
        }
        return avatar;
    }

    @Override
    public void runAction( EntityId target, String action, Object... parms ) {
        getDelegate().runAction(target, action, parms);
    }

    @Override
    public void executeCommand( String command, EntityId target, Object... parms ) {
        getDelegate().executeCommand(command, target, parms);
    }

    @Override
    public void executeShell( String line ) {
        getDelegate().executeShell(line);
    }

    @Override
    protected void onInitialize( ClientServiceManager s ) {
        rmiService = getService(RmiClientService.class);
        if( rmiService == null ) {
            // All calls and callbacks depend on RMI, so setup fails at once without it.
            throw new RuntimeException("GameSessionClientService requires RMI service");
        }
        rmiService.share(callback, GameSessionListener.class);
    }

    private class GameSessionObserver implements GameSessionListener {

        @Override
        public void setAvatar( EntityId avatar ) {
            // Stored before the listeners run, so a listener calling getAvatar() gets the new id
            // without a round trip.
            GameSessionClientService.this.avatar = avatar;
            for( GameSessionListener l : listeners ) {
                l.setAvatar(avatar);
            }
        }

        @Override
        public void newConsoleMessage( String msg ) {
            // The copy-on-write list lets listeners change during this loop without disturbing it.
            for( GameSessionListener l : listeners ) {
                l.newConsoleMessage(msg);
            }
        }
    }
}
