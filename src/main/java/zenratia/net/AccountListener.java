package zenratia.net;

import com.jme3.network.service.rmi.Asynchronous;

import java.util.Set;

/**
 *  The client's half of the account session, called by the server.
 */
public interface AccountListener {

    /**
     *  Sent on connection with the kinds of credentials that the server
     *  accepts.
     */
    @Asynchronous
    public void challenge( Set<String> caps );

    /**
     * Reports whether login() succeeded, with a message from the server. Asynchronous, so the
     * server does not wait.
     */
    @Asynchronous
    public void loginStatus( boolean loggedIn, String message );
}
