package zenratia.net;

import com.simsilica.es.EntityId;

/**
 *  The account half of a client's session with the server, shared
 *  over RMI.  login() must succeed before the other calls are valid.
 */
public interface AccountSession {

    /**
     * Returns nothing; the outcome comes back through AccountListener.loginStatus().
     */
    public void login( String userId, String token );

    public EntityId getUserEntity();

    public EntityId getWorldEntity();

    public void createCharacter( String name );

    public void enterWorld( EntityId character );
}
