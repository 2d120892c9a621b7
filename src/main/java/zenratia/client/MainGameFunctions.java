/*
 * Defines the in-game function ids and binds each one to its default key on the Lemur input
 * mapper. The group id reuses the session's in-game state name, and this is the group that Main
 * switches off while text is typed.
 */
package zenratia.client;

import com.jme3.input.KeyInput;
import com.simsilica.lemur.input.FunctionId;
import com.simsilica.lemur.input.InputMapper;

import zenratia.client.view.GameSessionState;

/**
 *  The input functions of the game, active while in game.
 */
public class MainGameFunctions {

    public static final String GROUP_IN_GAME = GameSessionState.STATE_IN_GAME;

    public static final FunctionId F_IN_GAME_MENU = new FunctionId(GROUP_IN_GAME, "In Game Menu");
    public static final FunctionId F_PLAYER_MENU = new FunctionId(GROUP_IN_GAME, "Player Menu");
    public static final FunctionId F_INVENTORY = new FunctionId(GROUP_IN_GAME, "Inventory");
    public static final FunctionId F_PLAYER_EQUIPMENT = new FunctionId(GROUP_IN_GAME, "Player Equipment");
    public static final FunctionId F_IN_GAME_HELP = new FunctionId(GROUP_IN_GAME, "In Game Help");
    public static final FunctionId F_CHAT_CONSOLE = new FunctionId(GROUP_IN_GAME, "Chat Console");

    public static void initializeDefaultMappings( InputMapper inputMapper ) {
        // Escape is used here for the in-game menu, which is why Main removes the application's
        // own exit mapping.
        inputMapper.map(F_IN_GAME_MENU, KeyInput.KEY_ESCAPE);
        inputMapper.map(F_PLAYER_MENU, KeyInput.KEY_TAB);
        inputMapper.map(F_INVENTORY, KeyInput.KEY_I);
        inputMapper.map(F_PLAYER_EQUIPMENT, KeyInput.KEY_E);
        inputMapper.map(F_IN_GAME_HELP, KeyInput.KEY_F1);
        // While a text field has focus, Main turns this whole group off, so Return then reaches
        // the field instead of opening chat.
        inputMapper.map(F_CHAT_CONSOLE, KeyInput.KEY_RETURN);
    }
}
