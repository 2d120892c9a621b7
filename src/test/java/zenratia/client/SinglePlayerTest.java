/*
 * Drives the real game through TestGame to check single player hosting from the player's side. The
 * first test creates and opens a world, makes characters in the lobby, leaves it, loads it again
 * from the world list, and starts a session; a second game start then continues that world. The
 * second test holds the game's port so hosting fails, and checks the error popup and the progress
 * popup. Each game is stopped in a finally block so the next one can open its window.
 */
package zenratia.client;

import com.simsilica.lemur.Label;
import com.simsilica.lemur.ListBox;
import com.simsilica.lemur.OptionPanelState;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;

import zenratia.client.net.HostedGameState;
import zenratia.client.net.LobbyState;
import zenratia.client.view.GameSessionState;

import static org.junit.jupiter.api.Assertions.*;

public class SinglePlayerTest {

    /**
     *  The rows of the topmost list, read on the render thread.
     */
    private static int characterCount( TestGame game ) {
        // Returns -1 when no list box is on screen, so a wait for 1 or 2 rows stays false until
        // the lobby list appears; the last list in scene order is the one on top.
        List<ListBox> lists = game.find(ListBox.class);
        return lists.isEmpty() ? -1 : lists.get(lists.size() - 1).getModel().size();
    }

    @Test
    public void hostsTheWorldAndManagesCharactersInTheLobby() throws Exception {
        TestGame game = TestGame.start();
        try {
            // The nanoTime suffix gives each run a new world name, because worlds are written to
            // the shared world library and remain there.
            String name = "Lobby" + System.nanoTime();
            game.openWorld(name, 5);
            assertTrue(game.showsText("World: " + name));

            // An empty name is refused with a message and the dialog stays open, so Cancel has to
            // close it before the next character is made.
            game.createCharacter("");
            assertTrue(game.showsText("Please enter a name."));
            game.click("Cancel");
            game.createCharacter("Ann");
            // The count is awaited after each create so that the second character is only made
            // once the first row has shown.
            game.waitFor(() -> characterCount(game) == 1);
            game.createCharacter("Ben");
            game.waitFor(() -> characterCount(game) == 2);

            // Nothing selected: nothing happens
            game.click("Play");
            // Play with no row selected must leave the lobby enabled and attach no session state.
            assertTrue(game.call(() -> game.state(LobbyState.class).isEnabled()));
            assertNull(game.state(GameSessionState.class));

            game.click("Exit");
            // HostedGameState being detached shows that the hosted game was torn down on exit, not
            // just hidden.
            game.waitFor(() -> game.state(MainMenuState.class).isEnabled() && game.state(HostedGameState.class) == null);

            // The server is gone and a second start works again
            game.click("Single Player");
            game.waitFor(() -> game.state(WorldListState.class).isEnabled());
            game.select(name);
            game.click("Load World");
            // Two rows on reload show that both characters were kept with the world.
            game.waitFor(() -> characterCount(game) == 2);
            game.select("Ben");
            game.click("Play");
            game.waitFor(() -> game.state(GameSessionState.class) != null && game.state(GameSessionState.class).isEnabled());
            // The game info stored under "lastGame" must name this world's directory; the restart
            // below expects Continue to come back to it.
            assertTrue(game.call(() -> game.state(ConfigurationState.class).getGameInfo("lastGame").worldDir.getName())
                           .equals(name));
        } finally {
            // stop waits for the render thread to end, which the second start below needs before
            // it opens a window.
            game.stop();
        }

        // After a restart the last world continues in its lobby with the same player
        TestGame again = TestGame.start();
        try {
            again.click("Continue Last World...");
            // Two rows show that Continue reopened the same world's lobby with both characters.
            again.waitFor(() -> characterCount(again) == 2);
        } finally {
            again.stop();
        }
    }

    @Test
    public void aTakenPortShowsAnErrorAndReturnsToTheMenu() throws Exception {
        TestGame game = TestGame.start();
        // Binding port 8969 here keeps the hosted server from binding it. The socket closes when
        // the try block ends, before the finally block stops the game.
        try( ServerSocket taken = new ServerSocket(8969) ) {
            // Dismisses the popup that TestGame.start waits for on the main menu.
            game.click("Ok");
            game.openWorldFromList("Taken" + System.nanoTime(), 1);
            game.waitFor(() -> game.state(MainMenuState.class).isEnabled()
                               && game.state(OptionPanelState.class).getCurrent() != null);
            assertEquals("Connecting", game.call(() -> game.state(OptionPanelState.class).getCurrent().getTitle()));
            // After the failure no hosted game state is left attached.
            assertNull(game.state(HostedGameState.class));

            // A tracker beyond the three shown keeps the progress popup up once those close
            ProgressState progress = game.state(ProgressState.class);
            // All creates and closes run in one render-thread task. Four trackers, task0 to task3,
            // are made and task1 to task3 are closed, which leaves only task0 open.
            game.run(() -> {
                for( int i = 0; i < 4; i++ ) {
                    progress.createTracker("task" + i, "Task " + i);
                }
                for( int i = 1; i < 4; i++ ) {
                    progress.closeTracker("task" + i);
                }
            });
            // The popup must still be enabled and must show the label of the one tracker left
            // open.
            game.waitFor(() -> progress.isEnabled()
                               && game.find(Label.class).stream().anyMatch(l -> "Task 0".equals(l.getText())));
            game.run(() -> progress.closeTracker("task0"));
            // Closing the last open tracker disables the progress state.
            game.waitFor(() -> !progress.isEnabled());
        } finally {
            game.stop();
        }
    }
}
