/*
 * Walks a started game through the main menu. It checks the startup warning popup and that the
 * config file was written, dismisses the popups from both multiplayer buttons, and opens and
 * closes settings. Then it exits and waits up to ten seconds for the render context to go away.
 * game.stop() in the finally block runs even when an assertion fails.
 */
package zenratia.client;

import com.simsilica.lemur.OptionPanelState;

import java.io.File;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class MainTest {

    @Test
    public void startsOnTheMainMenuAndExits() {
        TestGame game = TestGame.start();
        try {
            assertTrue(game.showsText("Single Player"));
            assertTrue(game.call(() -> game.state(OptionPanelState.class).getCurrent().getTitle())
                           .startsWith("Warning: Engine Test Build"));
            assertTrue(new File(ZenratiaConfig.getInstance().getConfigDir(), ZenratiaConfig.CONFIG_FILE).exists());

            game.click("Ok");
            game.click("Join Multiplayer");
            assertEquals("Feature not yet implemented.",
                         game.call(() -> game.state(OptionPanelState.class).getCurrent().getMessage()));
            game.click("Ok");
            game.click("Host Multiplayer");
            assertEquals("Feature not yet implemented.",
                         game.call(() -> game.state(OptionPanelState.class).getCurrent().getMessage()));
            game.click("Ok");

            game.click("Settings");
            // Waiting on the state's enabled flag keeps the next click from racing the settings
            // window opening.
            game.waitFor(() -> game.state(GameSettingsState.class).isEnabled());
            game.click("Close");
            game.waitFor(() -> !game.state(GameSettingsState.class).isEnabled());

            game.click("Exit Game");
            // Polls against a ten-second deadline instead of blocking, so a game that never closes
            // fails the assertion below rather than hanging the test.
            long end = System.currentTimeMillis() + 10000;
            while( game.app.getContext().isCreated() && System.currentTimeMillis() < end ) {
                Thread.yield();
            }
            assertFalse(game.app.getContext().isCreated());
        } finally {
            game.stop();
        }
    }
}
