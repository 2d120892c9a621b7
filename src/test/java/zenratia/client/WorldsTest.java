/*
 * Creates a world through the world list's create dialog. An empty name and then a non-numeric
 * seed are each refused with a message, and no world directory is made. Valid input then generates
 * the world directory, closes the dialog, and returns to the world list, which must show the new
 * world.
 */
package zenratia.client;

import com.simsilica.lemur.ListBox;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

import zenratia.world.WorldInfo;

import static org.junit.jupiter.api.Assertions.*;

public class WorldsTest {

    @Test
    public void createsAWorldFromTheListAndRefusesBadInput() {
        TestGame game = TestGame.start();
        try {
            String name = "World" + System.nanoTime();
            // This is where the world must appear in the library; it is checked both before and
            // after a valid Generate.
            File dir = new File(ZenratiaConfig.getInstance().getWorldLibrary(), name);
            game.click("Single Player");
            game.waitFor(() -> game.state(WorldListState.class).isEnabled());
            game.click("Create New World");
            game.waitFor(() -> game.state(CreateWorldState.class).isEnabled());

            // enter fills the topmost text fields in order, here the name and then the seed.
            game.enter("", "12");
            game.click("Generate");
            assertTrue(game.showsText("Please enter a name."));
            game.enter(name, "twelve");
            game.click("Generate");
            assertTrue(game.showsText("The seed must be a number."));
            assertFalse(dir.exists());

            game.enter(name, "12");
            game.click("Generate");
            // The dialog closing marks the end of generation, so the checks below run after the
            // directory is written.
            game.waitFor(() -> !game.state(CreateWorldState.class).isEnabled());
            assertTrue(dir.isDirectory());
            assertTrue(game.call(() -> game.state(WorldListState.class).isEnabled()));
            assertTrue(game.call(() -> {
                List<ListBox> lists = game.find(ListBox.class);
                // The rows of the topmost list are WorldInfo objects, matched by world name.
                return lists.get(lists.size() - 1).getModel().stream()
                            .anyMatch(w -> ((WorldInfo)w).getName().equals(name));
            }));
        } finally {
            game.stop();
        }
    }
}
