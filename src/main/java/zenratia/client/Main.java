/*
 * Builds the client application with all its startup app states, opens a 1280x960 window without
 * the settings dialog and, in simpleInitApp(), sets up Lemur and the in-game key mappings. The
 * inner observer watches raw key events and turns the in-game and movement input groups off while
 * a text field has focus, then back on after.
 */
package zenratia.client;

import com.jme3.app.SimpleApplication;
import com.jme3.system.AppSettings;
import com.jme3.input.event.KeyInputEvent;
import com.simsilica.input.MovementFunctions;
import com.simsilica.input.MovementState;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.OptionPanelState;
import com.simsilica.lemur.TextField;
import com.simsilica.lemur.event.DefaultRawInputListener;
import com.simsilica.lemur.input.InputMapper;
import com.simsilica.state.CommandConsoleState;
import com.simsilica.state.DebugHudState;
import com.simsilica.state.MessageState;
import com.simsilica.thread.JobState;

import zenratia.client.net.NetworkState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Starts the game client on its main menu.
 */
public class Main extends SimpleApplication {

    static Logger log = LoggerFactory.getLogger(Main.class);

    public static void main( String... args ) {
        Main main = new Main();

        AppSettings settings = new AppSettings(true);
        settings.setTitle("Zenratia");
        settings.setResolution(1280, 960);
        settings.setRenderer(AppSettings.LWJGL_OPENGL32);
        main.setSettings(settings);
        main.setShowSettings(false);
        main.start();
    }

    /**
     * These states are attached in this order at startup. The three JobState pools run two regular
     * worker threads, one priority thread and one background thread, with the background thread at
     * the lowest thread priority.
     */
    public Main() {
        super(new GuiState(),
              new ConfigurationState(),
              new OptionPanelState(),
              new ProgressState(),
              new GameSettingsState(),
              new MainMenuState(),
              new NetworkState(),
              new PostProcessingState(),
              new PerspectiveGuiState(),
              new MessageState(),
              new CommandConsoleState(),
              new DebugHudState(),
              new JobState("regularWorkers", 2, JobState.DEFAULT_PRIORITY),
              new JobState("priorityWorkers", 1, JobState.DEFAULT_PRIORITY),
              new JobState("backgroundWorkers", 1, Thread.MIN_PRIORITY));
    }

    @Override
    public void simpleInitApp() {
        // Added before Lemur's input mapper so that it sees each key first
        inputManager.addRawInputListener(new TextEntryObserver());
        GuiGlobals.initialize(this);
        // The mappings come after GuiGlobals.initialize(), which creates the input mapper they are
        // added to.
        MainGameFunctions.initializeDefaultMappings(GuiGlobals.getInstance().getInputMapper());

        // Esc opens the game menu instead of quitting
        inputManager.deleteMapping(INPUT_MAPPING_EXIT);
    }

    /**
     *  While a text field has the focus in game, its keys are typed text: the
     *  game's key functions and movement are switched off until the focus moves
     *  elsewhere.
     */
    private class TextEntryObserver extends DefaultRawInputListener {
        /**
         * True while this observer has switched the groups off; it makes each key event act only
         * when the focus state changes.
         */
        private boolean suspended;

        @Override
        public void onKeyEvent( KeyInputEvent evt ) {
            boolean typing = GuiGlobals.getInstance().getCurrentFocus() instanceof TextField;
            MovementState movement = stateManager.getState(MovementState.class);
            // If nothing has changed, there is nothing to do. If there is no enabled movement
            // state, the groups are left as they are. A focus change is noticed on the next key
            // press, not at the moment the focus moves.
            if( typing == suspended || movement == null || !movement.isEnabled() ) {
                return;
            }
            suspended = typing;
            InputMapper inputMapper = GuiGlobals.getInstance().getInputMapper();
            for( String group : new String[] { MainGameFunctions.GROUP_IN_GAME, MovementFunctions.GROUP_MOVEMENT } ) {
                if( typing ) {
                    inputMapper.deactivateGroup(group);
                } else {
                    inputMapper.activateGroup(group);
                }
            }
        }
    }
}
