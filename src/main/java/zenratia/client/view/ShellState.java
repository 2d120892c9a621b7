/*
 * Takes over the console's command entry while enabled and splits each line by its first
 * character: '/' runs the client-side CommandShell, '~' sends the rest to the server shell through
 * the game session, and anything else goes out as chat. Replies come back as colored lines in
 * MessageState: cyan from the local shell, green from server console messages, white for chat and
 * yellow for joins and leaves. initialize must run first, since it fetches the session and chat
 * services the other methods use. onEnable saves the console's previous entry and registers the
 * chat listener and key delegate, and onDisable undoes exactly those. The server output listener
 * lives from initialize to cleanup instead.
 */
package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.math.ColorRGBA;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.input.InputMapper;
import com.simsilica.net.ChatSessionListener;
import com.simsilica.net.client.ChatClientService;
import com.simsilica.state.CommandConsoleState;
import com.simsilica.state.CommandEntry;
import com.simsilica.state.MessageState;

import zenratia.client.MainGameFunctions;
import zenratia.client.net.ConnectionState;
import zenratia.net.DefaultGameSessionListener;
import zenratia.net.client.GameSessionClientService;
import zenratia.shell.CommandShell;
import zenratia.shell.Echo;
import zenratia.shell.Help;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Modifies the command shell to capture and transmit
 *  commands to the CommandShell through the 
 *  game session and to display the response in the 
 *  message window.
 */
public class ShellState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(ShellState.class);

    /**
     * Fetched in initialize; used both to send remote commands and to receive server console
     * output.
     */
    private GameSessionClientService session;
    private CommandEntry originalCommandEntry; 
    private ChatClientService chatService;
    private ChatObserver chatObserver = new ChatObserver();
    private ShellOutputObserver outputObserver = new ShellOutputObserver();
    
    // A client-side-only shell... right now it only does the most
    // rudimentary things.  
    private CommandShell clientShell = new CommandShell();
    
    public CommandShell getClientShell() {
        return clientShell;
    }
    
    @Override
    protected void initialize(Application app) {
        session = getState(ConnectionState.class, true).getService(GameSessionClientService.class);
        chatService = getState(ConnectionState.class).getService(ChatClientService.class);
        // The listener is added once and removed at cleanup, so console output keeps arriving
        // while disabled.
        session.addGameSessionListener(outputObserver);
        
        // MessageState is looked up again for each output line rather than captured once.
        clientShell.setOutput( (line)->{
            getState(MessageState.class).addMessage( line, ColorRGBA.Cyan );
        });
        // Command names are what follows the '/' prefix, so '/echo hi' is executed as 'echo hi'.
        clientShell.addCommand( "help", new Help() );
        clientShell.addCommand( "echo", new Echo() );
        
        // Make the connection available to shell commands
        clientShell.put( "connection", getState(ConnectionState.class) );
    }
    
    @Override
    protected void cleanup(Application app) {
        session.removeGameSessionListener(outputObserver);
    }
    
    @Override
    protected void onEnable() {
 
        CommandConsoleState console = getState(CommandConsoleState.class, true);
        // Saved before replacing it so onDisable can restore exactly this entry.
        originalCommandEntry = console.getCommandEntry();
        console.setCommandEntry(new GameCommandEntry());
        // Chat reaches the message window only while this state is enabled.
        chatService.addChatSessionListener(chatObserver);

        // And we want our version of the toggleConsole delegate
        InputMapper inputMapper = GuiGlobals.getInstance().getInputMapper();
        // Removed with identical arguments in onDisable, which keeps the pair balanced across
        // enable cycles.
        inputMapper.addDelegate(MainGameFunctions.F_CHAT_CONSOLE, console, "toggleConsole");               
    }
    
    @Override
    protected void onDisable() {
 
        CommandConsoleState console = getState(CommandConsoleState.class, true);

        // Remove our version of the toggleConsole delegate
        InputMapper inputMapper = GuiGlobals.getInstance().getInputMapper();
        inputMapper.removeDelegate(MainGameFunctions.F_CHAT_CONSOLE, console, "toggleConsole");       
        
        chatService.removeChatSessionListener(chatObserver);
        // Restored last, after the delegate and chat listener are gone.
        console.setCommandEntry(originalCommandEntry);
    }    
    
    
    private class GameCommandEntry implements CommandEntry {
        public boolean runCommand( String cmd ) {
            
            // Empty input is neither run nor sent as chat.
            if( cmd.length() == 0 ) {
                return false;
            }
            
            // Only the first character decides the route; substring(1) strips it, so '~who' sends
            // 'who' to the server.
            switch( cmd.charAt(0) ) {
                case '/':
                    // Execute the local command
                    log.info("local cmd:" + cmd.substring(1));
                    clientShell.execute(cmd.substring(1));
                    // Returning true marks the line handled, so unlike chat the console does not
                    // echo it back.
                    return true;
                case '~':
                    // Execute the remote command
                    log.info("remote cmd:" + cmd.substring(1));
                    session.executeShell(cmd.substring(1));                                                    
                    return true;
            }
            // else it's a normal chat message                                
            chatService.sendMessage(cmd);          
        
            // Returning false lets the console show the player what they said
            return false;
        }    
    }
    
    /**
     * Overrides only console messages; all other session events keep DefaultGameSessionListener's
     * behaviour.
     */
    private class ShellOutputObserver extends DefaultGameSessionListener {
    
        @Override
        public void newConsoleMessage( String msg ) {      
            getState(MessageState.class).addMessage( msg, ColorRGBA.Green );
        } 
    }
    
    private class ChatObserver implements ChatSessionListener {
    
        @Override
        public void playerJoined( int clientId, String playerName ) {
            log.info( "playerJoined(" + clientId + ", " + playerName + ")" );
            getState(MessageState.class).addMessage( playerName + " has joined.", 
                                                     ColorRGBA.Yellow );
        }
    
        @Override
        public void newMessage( int clientId, String playerName, String message ) {
            log.info( "newMessage(" + clientId + ", " + playerName + ", " + message + ")" );
            // Shown as the sender name, '>' and the text, for example 'player>hi'.
            getState(MessageState.class).addMessage( playerName + ">" + message, 
                                                     ColorRGBA.White );
        }
    
        @Override
        public void playerLeft( int clientId, String playerName ) {
            log.info( "playerLeft(" + clientId + ", " + playerName + ")" );
            getState(MessageState.class).addMessage( playerName + " has left.", 
                                                     ColorRGBA.Yellow );
        }                 
    }    
}
