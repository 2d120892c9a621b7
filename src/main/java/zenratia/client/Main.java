package zenratia.client;

import com.jme3.app.SimpleApplication;
import com.jme3.system.AppSettings;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.OptionPanelState;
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
        GuiGlobals.initialize(this);
        MainGameFunctions.initializeDefaultMappings(GuiGlobals.getInstance().getInputMapper());

        // Esc opens the game menu instead of quitting
        inputManager.deleteMapping(INPUT_MAPPING_EXIT);
    }
}
