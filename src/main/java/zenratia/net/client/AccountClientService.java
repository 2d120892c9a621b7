/*
 * Forwards each AccountSession call to the server's remote AccountSession, which is looked up
 * through RMI on first use and then cached. It also fans the server's asynchronous challenge and
 * loginStatus callbacks out to every registered listener. onInitialize() must run first: it finds
 * the RmiClientService and shares the inner observer so the server can call back.
 */
package zenratia.net.client;

import com.jme3.network.service.AbstractClientService;
import com.jme3.network.service.ClientServiceManager;
import com.jme3.network.service.rmi.RmiClientService;
import com.simsilica.es.EntityId;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import zenratia.net.AccountListener;
import zenratia.net.AccountSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Client side of the account session: passes the calls on to the
 *  server's AccountSession and the server's callbacks on to the
 *  registered AccountListeners.
 */
public class AccountClientService extends AbstractClientService implements AccountSession {

    static Logger log = LoggerFactory.getLogger(AccountClientService.class);

    private RmiClientService rmiService;
    private AccountSession delegate;
    private AccountObserver callback = new AccountObserver();
    /**
     * Each callback loop walks a snapshot of this copy-on-write list, so listeners may be added or
     * removed while a notification is in progress.
     */
    private CopyOnWriteArrayList<AccountListener> listeners = new CopyOnWriteArrayList<>();

    public void addAccountListener( AccountListener l ) {
        listeners.add(l);
    }

    public void removeAccountListener( AccountListener l ) {
        listeners.remove(l);
    }

    protected AccountSession getDelegate() {
        // The server shares its session before it sends the challenge,
        // so it is known by the time the first call is made.
        if( delegate == null ) {
            delegate = rmiService.getRemoteObject(AccountSession.class);
        }
        return delegate;
    }

    @Override
    public void login( String userId, String token ) {
        getDelegate().login(userId, token);
    }

    @Override
    public EntityId getUserEntity() {
        return getDelegate().getUserEntity();
    }

    @Override
    public EntityId getWorldEntity() {
        return getDelegate().getWorldEntity();
    }

    @Override
    public void createCharacter( String name ) {
        getDelegate().createCharacter(name);
    }

    @Override
    public void enterWorld( EntityId character ) {
        getDelegate().enterWorld(character);
    }

    @Override
    protected void onInitialize( ClientServiceManager s ) {
        rmiService = getService(RmiClientService.class);
        // Every call and callback here goes through RMI, so setup stops at once if that service is
        // not registered.
        if( rmiService == null ) {
            throw new RuntimeException("AccountClientService requires RMI service");
        }
        // The server reaches the observer through this shared AccountListener; without it,
        // challenge and loginStatus never arrive here.
        rmiService.share(callback, AccountListener.class);
    }

    private class AccountObserver implements AccountListener {

        @Override
        public void challenge( Set<String> caps ) {
            // Listeners are called in the order they were added; one that throws stops the rest
            // from being told.
            for( AccountListener l : listeners ) {
                l.challenge(caps);
            }
        }

        @Override
        public void loginStatus( boolean loggedIn, String message ) {
            for( AccountListener l : listeners ) {
                l.loginStatus(loggedIn, message);
            }
        }
    }
}
