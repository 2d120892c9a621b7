package zenratia.net;

import com.simsilica.es.EntityId;

/**
 *  The game half of a client's session with the server, shared
 *  over RMI once the client has entered the world.
 */
public interface GameSession {

    /**
     * GameSessionClientService keeps the answer until the server sends a new avatar.
     */
    public EntityId getAvatar();

    /**
     *  Runs the named action on the target entity, a tool or an item.
     */
    public void runAction( EntityId target, String action, Object... parms );

    /**
     * The varargs parameters are passed on to the server as an array.
     */
    public void executeCommand( String command, EntityId target, Object... parms );

    /**
     *  Runs a line on the server's command shell.  The output comes back
     *  through GameSessionListener.newConsoleMessage().
     */
    public void executeShell( String line );
}
