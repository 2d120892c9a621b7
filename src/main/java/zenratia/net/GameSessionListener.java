package zenratia.net;

import com.jme3.network.service.rmi.Asynchronous;
import com.simsilica.es.EntityId;

/**
 *  The client's half of the game session, called by the server.
 */
public interface GameSessionListener {

    /**
     * Asynchronous: the server goes on without waiting for the client to handle the call.
     */
    @Asynchronous
    public void setAvatar( EntityId avatar );

    @Asynchronous
    public void newConsoleMessage( String msg );
}
