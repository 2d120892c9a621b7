/*
 * Starts one game for the whole class, makes a world with seed 77, creates the character Dora in
 * the lobby, and enters play. Each test then drives that shared session with simulated keys, mouse
 * buttons and console commands. The tests check HUD labels, windows, settings, tool actions
 * written to System.err, inventory slots, animation, and post-processing filters. Because the
 * session is shared, a test closes any window it opens and waits for movement to come back, so the
 * next test starts from play.
 */
package zenratia.client.view;

import com.jme3.input.KeyInput;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.math.Vector3f;
import com.jme3.post.FilterPostProcessor;
import com.jme3.post.filters.BloomFilter;
import com.jme3.scene.Spatial;
import com.simsilica.bpos.BodyPosition;
import com.simsilica.crig.es.AnimationConfig;
import com.simsilica.crig.es.LayerConfig;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.WatchedEntity;
import com.simsilica.fx.shadow.DropShadowFilter;
import com.simsilica.input.MovementState;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.ListBox;
import com.simsilica.lemur.OptionPanelState;
import com.simsilica.lemur.TextField;
import com.simsilica.mworld.view.FarTerrainState;
import com.simsilica.mworld.view.TerrainState;
import com.simsilica.state.CommandConsoleState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zenratia.SystemInfo;
import zenratia.client.GameSettingsState;
import zenratia.client.PerspectiveGuiState;
import zenratia.client.PostProcessingState;
import zenratia.client.TestGame;
import zenratia.client.net.HostedGameState;
import zenratia.client.ui.ContainerViewState;
import zenratia.client.ui.ItemView;
import zenratia.es.Holding;

import static org.junit.jupiter.api.Assertions.*;

/**
 *  The in-game session, entered from the main menu through the lobby.
 */
public class GameSessionTest {

    /**
     * The game is started once in enterWorld and stopped once after every test has run.
     */
    private static TestGame game;
    private static String world;

    @BeforeAll
    public static void enterWorld() throws Exception {
        game = TestGame.start();
        // Dismisses the popup that TestGame.start waits for on the main menu.
        game.click("Ok");
        world = "Play" + System.nanoTime();
        game.openWorld(world, 77);
        game.createCharacter("Dora");
        // Waits for Dora's row before selecting it, because select fails if the row is not shown
        // yet.
        game.waitFor(() -> {
            List<ListBox> lists = game.find(ListBox.class);
            return lists.get(lists.size() - 1).getModel().size() == 1;
        });
        game.select("Dora");
        game.click("Play");
        // The session counts as ready once the container view is initialized and the activation
        // input is enabled; the tests below depend on both.
        game.waitFor(() -> game.state(ContainerViewState.class) != null
                           && game.state(ContainerViewState.class).isInitialized()
                           && game.state(ActivationInputState.class).isEnabled());
    }

    @AfterAll
    public static void stop() {
        game.stop();
    }

    private static boolean enabled( Class<? extends com.jme3.app.state.AppState> type ) {
        // Reads the state's flag on the render thread; it fails if no state of that type is
        // attached.
        return game.call(() -> game.state(type).isEnabled());
    }

    @Test
    public void showsTheHudAndMovesWithTheKeys() throws Exception {
        // The world seed, 77, shows as a HUD label.
        game.waitFor(() -> game.find(Label.class).stream().anyMatch(l -> "77".equals(l.getText())));
        assertTrue(game.showsText("Engine Test Build v" + SystemInfo.getInstance().getBuildDate()
                                  + " - Graphics do not represent final quality.  <Press F1 for help>"));
        assertNotNull(game.call(() -> game.app.getGuiNode().getChild("cursor")));
        assertNotNull(game.state(TerrainState.class).getTriangleCount().get());

        Vector3f start = game.call(() -> game.app.getCamera().getLocation().clone());
        // W is held for half a second between press and release, long enough for the camera to
        // move from its starting location.
        game.key(KeyInput.KEY_W, true);
        Thread.sleep(500);
        game.key(KeyInput.KEY_W, false);
        assertNotEquals(start, game.call(() -> game.app.getCamera().getLocation().clone()));

        // Moving the camera directly must update both the position label and the label that shows
        // its Vec3i.
        game.run(() -> game.app.getCamera().setLocation(new Vector3f(20000, 0, 5)));
        game.waitFor(() -> game.find(Label.class).stream().anyMatch(l -> "20000.0, 0.0, 5.0".equals(l.getText())));
        assertTrue(game.showsText("Vec3i[16384, 0, 0]"));

        // World time runs from the world's age
        double time = game.call(() -> game.state(WorldTimeState.class).getGameTime());
        // Game time is read once and then must grow, which shows the world clock is running.
        game.waitFor(() -> game.state(WorldTimeState.class).getGameTime() > time);
        game.waitFor(() -> game.find(Label.class).stream().anyMatch(l -> l.getText().startsWith("Day 1 ")));
    }

    @Test
    public void keysOpenTheirWindowsAndTheSameKeyOrReturnCloses() {
        game.press(KeyInput.KEY_ESCAPE);
        // The in-game menu disables movement while it is open, and closing it with the same key
        // enables movement again.
        game.waitFor(() -> game.state(InGameMenuState.class).isEnabled() && !game.state(MovementState.class).isEnabled());
        game.press(KeyInput.KEY_ESCAPE);
        game.waitFor(() -> !game.state(InGameMenuState.class).isEnabled() && game.state(MovementState.class).isEnabled());

        game.press(KeyInput.KEY_TAB);
        game.waitFor(() -> game.state(PlayerMenuState.class).isEnabled());
        // The player menu shows the name of the world opened in enterWorld.
        game.waitFor(() -> game.find(Label.class).stream().anyMatch(l -> ("World:" + world).equals(l.getText())));
        game.press(KeyInput.KEY_TAB);
        game.waitFor(() -> !game.state(PlayerMenuState.class).isEnabled());

        game.press(KeyInput.KEY_F1);
        game.waitFor(() -> game.state(HelpMenuState.class).isEnabled());
        game.click("Close");
        game.waitFor(() -> !game.state(HelpMenuState.class).isEnabled() && game.state(MovementState.class).isEnabled());

        // The game menu's buttons
        game.press(KeyInput.KEY_ESCAPE);
        game.waitFor(() -> game.state(InGameMenuState.class).isEnabled());
        game.click("Leave World");
        // Leave World opens a popup with this message, which Ok dismisses before Resume closes the
        // menu.
        assertEquals("Feature not yet implemented.",
                     game.call(() -> game.state(OptionPanelState.class).getCurrent().getMessage()));
        game.click("Ok");
        game.click("Resume");
        game.waitFor(() -> !game.state(InGameMenuState.class).isEnabled() && game.state(MovementState.class).isEnabled());
    }

    @Test
    public void settingsShowTheDebugPanelAndTheTerrainLevelPicksTheTerrain() {
        game.press(KeyInput.KEY_ESCAPE);
        game.waitFor(() -> game.state(InGameMenuState.class).isEnabled());
        game.click("Settings");
        game.waitFor(() -> game.state(GameSettingsState.class).isEnabled());
        game.waitFor(() -> game.find(Label.class).stream().anyMatch(l -> l.getText().startsWith("Terrain Level")));

        // The level is set directly on the render thread. At 0 both terrain states are off, at 1
        // only the near terrain is on, and at 2 the far terrain is on too.
        game.run(() -> game.state(InGameMenuState.class).setTerrainLevel(0));
        assertFalse(enabled(TerrainState.class));
        assertFalse(enabled(FarTerrainState.class));
        game.run(() -> game.state(InGameMenuState.class).setTerrainLevel(1));
        assertTrue(enabled(TerrainState.class));
        assertFalse(enabled(FarTerrainState.class));
        game.run(() -> game.state(InGameMenuState.class).setTerrainLevel(2));
        assertTrue(enabled(FarTerrainState.class));

        // In the settings the game menu key returns to the game
        game.press(KeyInput.KEY_ESCAPE);
        game.waitFor(() -> !game.state(GameSettingsState.class).isEnabled() && game.state(MovementState.class).isEnabled());
    }

    @Test
    public void consoleRunsLocalAndServerCommandsAndChat() throws Exception {
        // Return gives the console's text field the focus.
        game.press(KeyInput.KEY_RETURN);
        game.waitFor(() -> GuiGlobals.getInstance().getCurrentFocus() instanceof TextField);
        // Typed text is not a game key
        game.press(KeyInput.KEY_E);
        assertFalse(enabled(BlockTypeSelectionState.class));
        // Focus is released so that later tests' keys reach the game again.
        game.run(() -> GuiGlobals.getInstance().releaseFocus(GuiGlobals.getInstance().getCurrentFocus()));

        // Chat lines are prefixed with this user@host name.
        String user = System.getProperty("user.name") + "@" + InetAddress.getLocalHost().getHostName();
        // The four commands cover a local command, an unknown local command, a "~" command run on
        // the server, and plain text sent as chat.
        game.run(() -> game.state(CommandConsoleState.class).getCommandEntry().runCommand("/echo hi there"));
        game.run(() -> game.state(CommandConsoleState.class).getCommandEntry().runCommand("/nothing"));
        game.run(() -> game.state(CommandConsoleState.class).getCommandEntry().runCommand("~echo from the server"));
        game.run(() -> game.state(CommandConsoleState.class).getCommandEntry().runCommand("hello all"));
        // The server answer and the chat line are awaited first; the two local outputs are checked
        // after them.
        game.waitFor(() -> game.find(Label.class).stream().anyMatch(l -> "from the server".equals(l.getText())));
        game.waitFor(() -> game.find(Label.class).stream().anyMatch(l -> (user + ">hello all").equals(l.getText())));
        assertTrue(game.showsText("hi there"));
        assertTrue(game.showsText("Unknown command:nothing"));
    }

    /**
     *  Runs the actions and returns what was logged until the expected text showed.
     */
    private static String logWhile( Runnable actions, String expected ) {
        // System.err is captured and always restored in finally, even when the wait times out.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once, so the wait can see it.
        System.setErr(new PrintStream(log, true));
        try {
            actions.run();
            game.waitFor(() -> log.toString().contains(expected));
        } finally {
            System.setErr(err);
        }
        // The whole capture is returned, including anything logged besides the expected text.
        return log.toString();
    }

    @Test
    public void toolsSendTheirActionsToTheServer() {
        // A left click gives startDigging and stopDigging, and a right click gives startFilling
        // and stopFilling. A left click while Control is held gives activateSecondary with true
        // and then false. A wheel step of 120 gives rotate with 1.
        String log = logWhile(() -> {
            game.mouseButton(0, true);
            game.mouseButton(0, false);
            game.mouseButton(1, true);
            game.mouseButton(1, false);
            game.key(KeyInput.KEY_LCONTROL, true);
            game.mouseButton(0, true);
            game.mouseButton(0, false);
            game.key(KeyInput.KEY_LCONTROL, false);
            game.input(im -> im.onMouseMotionEvent(new MouseMotionEvent(640, 480, 0, 0, 120, 120)));
        }, "rotate");
        List<String> actions = new ArrayList<>();
        for( String line : log.split("\n") ) {
            if( line.contains("runAction(") || line.contains("executeCommand(") ) {
                // Keeps only the call after the logger's " - " separator, so the patterns below
                // match from the call name.
                actions.add(line.substring(line.indexOf(" - ") + 3));
            }
        }
        // Exactly seven calls are expected, one for each press, release and wheel step listed
        // above.
        assertEquals(7, actions.size(), "actions:" + actions);
        assertTrue(actions.get(0).matches("runAction\\(EntityId\\[\\d+\\], startDigging, \\[\\]\\)"));
        assertTrue(actions.get(1).contains("stopDigging"));
        assertTrue(actions.get(2).contains("startFilling"));
        assertTrue(actions.get(3).contains("stopFilling"));
        assertTrue(actions.get(4).matches("executeCommand\\(activateSecondary, EntityId\\[\\d+\\], \\[true\\]\\)"));
        assertTrue(actions.get(5).contains("[false]"));
        assertTrue(actions.get(6).matches("runAction\\(EntityId\\[\\d+\\], rotate, \\[1\\]\\)"));

        // A menu opened and closed leaves no watch on the held tool behind
        WatchedEntity hand = game.call(() -> {
            Field field = ActivationInputState.class.getDeclaredField("mainHand");
            field.setAccessible(true);
            return (WatchedEntity)field.get(game.state(ActivationInputState.class));
        });
        // Escape disables the activation input and a second Escape enables it again.
        game.press(KeyInput.KEY_ESCAPE);
        game.waitFor(() -> !game.state(ActivationInputState.class).isEnabled());
        game.press(KeyInput.KEY_ESCAPE);
        game.waitFor(() -> game.state(ActivationInputState.class).isEnabled());
        EntityData ed = game.state(HostedGameState.class).getWorldManager().getEntityData();
        EntityId avatar = game.state(GameSessionState.class).getGameSession().getAvatar();
        // The current tool is kept so that it can be restored for the later tests.
        Holding tool = ed.getComponent(avatar, Holding.class);
        // Giving the avatar a new entity to hold changes the held tool; the wait ends once the
        // change is logged.
        logWhile(() -> ed.setComponent(avatar, new Holding(ed.createEntity())), "setMainManipulator(");
        // The watch taken before the menu cycle reports no changes, even though the held tool
        // changed.
        assertFalse(hand.hasChanges());
        // Putting the original tool back and waiting for its target to be logged leaves the
        // session as the other tests expect.
        logWhile(() -> ed.setComponent(avatar, tool), "setMainManipulator(Holding[" + tool.getTarget());
    }

    @Test
    public void blockTypesShowTheCurrentTypeAndRotation() {
        // E opens the block type window, whose label shows the current type.
        game.press(KeyInput.KEY_E);
        game.waitFor(() -> game.state(BlockTypeSelectionState.class).isEnabled());
        game.waitFor(() -> game.find(Label.class).stream().anyMatch(l -> l.getText().startsWith("Current: ")));
        // Choosing a type closes the window and brings movement back.
        game.click("dirt");
        game.waitFor(() -> !game.state(BlockTypeSelectionState.class).isEnabled() && game.state(MovementState.class).isEnabled());
        // The rotation is changed directly, and the label opened next must then show dirt together
        // with a rotation.
        game.run(() -> game.state(BlockTypeSelectionState.class).adjustRotation(-1));
        game.press(KeyInput.KEY_E);
        game.waitFor(() -> game.find(Label.class).stream().anyMatch(l -> l.getText().startsWith("Current: dirt   Rotation: ")));
        game.press(KeyInput.KEY_E);
        game.waitFor(() -> !game.state(BlockTypeSelectionState.class).isEnabled());
    }

    @Test
    public void inventoryShowsTheAvatarsItemsOnTheirSlots() {
        game.press(KeyInput.KEY_I);
        game.waitFor(() -> game.state(ContainerViewState.class).isEnabled());
        List<ItemView> views = new ArrayList<>();
        // The list is cleared on each poll, so it holds only the item views of the latest
        // traversal; the wait ends when exactly two are found.
        game.waitFor(() -> {
            views.clear();
            game.state(PerspectiveGuiState.class).getRoot().depthFirstTraversal((Spatial s) -> {
                if( s instanceof ItemView ) {
                    views.add((ItemView)s);
                }
            });
            return views.size() == 2;
        });
        List<String> slots = new ArrayList<>();
        for( ItemView view : views ) {
            slots.add(view.getItemType().getXSlots() + "x" + view.getItemType().getYSlots());
        }
        // Sorting makes the comparison independent of traversal order.
        slots.sort(null);
        // The chest lies open side up on 4x2 slots, the book flat on 3x1
        assertEquals(List.of("3x1", "4x2"), slots);
        game.press(KeyInput.KEY_I);
        game.waitFor(() -> !game.state(ContainerViewState.class).isEnabled());
    }

    @Test
    public void animatedEntitiesReachTheCharacterAnimation() {
        EntityData ed = game.state(HostedGameState.class).getWorldManager().getEntityData();
        // A new entity is given a body position and an animation layer named "base" playing
        // "idle", and the wait is for the logged message naming it.
        EntityId mob = ed.createEntity();
        // The stand-in model view has no models: the rig waits for one
        logWhile(() -> ed.setComponents(mob, new BodyPosition(), new AnimationConfig(mob, new LayerConfig("base", "idle"))),
                 "Model not found for:" + mob);
    }

    @Test
    public void postProcessingAndThePerspectiveGuiRun() {
        assertTrue(enabled(PostProcessingState.class));
        assertTrue(enabled(PerspectiveGuiState.class));
        // Takes the first filter processor on the main viewport; get fails the test if there is
        // none.
        FilterPostProcessor fpp = game.call(() -> game.app.getViewPort().getProcessors().stream()
                .filter(p -> p instanceof FilterPostProcessor).map(p -> (FilterPostProcessor)p).findFirst().get());
        assertNotNull(fpp.getFilter(DropShadowFilter.class));
        assertNotNull(fpp.getFilter(BloomFilter.class));
    }
}
