package zenratia.client;

import com.jme3.app.state.AppState;
import com.jme3.input.InputManager;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.scene.Spatial;
import com.jme3.system.AppSettings;
import com.simsilica.lemur.Button;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.ListBox;
import com.simsilica.lemur.OptionPanelState;
import com.simsilica.lemur.TextField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import zenratia.client.net.LobbyState;
import zenratia.world.WorldManager;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 *  Runs the game as Main puts it together, in a real window, and lets a
 *  test act on the render thread the way a player's clicks do.
 */
public class TestGame {

    public final Main app;

    /**
     * Only start() builds one, so every TestGame has a window that was opened and a main menu.
     */
    private TestGame( Main app ) {
        this.app = app;
    }

    /**
     *  Starts the game and waits for its main menu.  A window opened right
     *  after another one closed can fail to find the screen: then it tries again.
     */
    public static TestGame start() {
        // Up to four attempts (0 to 3); after the last one it goes on regardless and the wait
        // below fails on timeout.
        for( int attempt = 0; ; attempt++ ) {
            Main app = new Main();
            AppSettings settings = new AppSettings(true);
            settings.setResolution(1280, 960);
            // The OpenGL 3.2 renderer; with no audio renderer no sound device is needed.
            settings.setRenderer(AppSettings.LWJGL_OPENGL32);
            settings.setAudioRenderer(null);
            app.setSettings(settings);
            // No settings dialog blocks start().
            app.setShowSettings(false);
            app.start();
            // Each attempt gets 10 s for its context to be created.
            long end = System.currentTimeMillis() + 10000;
            while( !app.getContext().isCreated() && System.currentTimeMillis() < end ) {
                Thread.yield();
            }
            if( !app.getContext().isCreated() && attempt < 3 ) {
                app.stop();
                continue;
            }
            TestGame game = new TestGame(app);
            // The main menu opens with a popup; tests click "Ok" to close it.
            game.waitFor(() -> game.state(MainMenuState.class).isEnabled()
                                && game.state(OptionPanelState.class).getCurrent() != null);
            return game;
        }
    }

    /**
     * Runs the callable on the render thread and blocks up to 30 s. The timeout and any failure of
     * the callable both arrive wrapped in a RuntimeException.
     */
    public <T> T call( Callable<T> c ) {
        try {
            Future<T> result = app.enqueue(c);
            long end = System.currentTimeMillis() + 30000;
            while( !result.isDone() ) {
                if( System.currentTimeMillis() > end ) {
                    throw new IllegalStateException("The render thread did not answer");
                }
                Thread.sleep(5);
            }
            // The future is done here, so this returns at once or throws its ExecutionException.
            return result.get();
        } catch( Exception e ) {
            throw new RuntimeException("Error on the render thread", e);
        }
    }

    public void run( Runnable r ) {
        call(() -> {
            r.run();
            return null;
        });
    }

    /**
     * Polls every 50 ms for up to 30 s. An exception in the condition, such as reading a state not
     * yet attached, fails at once instead of retrying, so conditions check for null first.
     */
    public void waitFor( Callable<Boolean> condition ) {
        long end = System.currentTimeMillis() + 30000;
        while( System.currentTimeMillis() < end ) {
            if( call(condition) ) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch( InterruptedException e ) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting");
    }

    public <T extends AppState> T state( Class<T> type ) {
        return app.getStateManager().getState(type);
    }

    /**
     *  Returns the spatials of the given type on the GUI, in scene order.
     */
    public <T extends Spatial> List<T> find( Class<T> type ) {
        List<T> result = new ArrayList<>();
        // The traversal visits parents before children, so later entries are the ones added on
        // top.
        app.getGuiNode().depthFirstTraversal(s -> {
            if( type.isInstance(s) ) {
                result.add(type.cast(s));
            }
        });
        return result;
    }

    public boolean showsText( String text ) {
        return call(() -> find(Label.class).stream().anyMatch(l -> text.equals(l.getText())));
    }

    /**
     *  Clicks the last button on the GUI with the given text: the one on top.
     */
    public void click( String text ) {
        boolean clicked = call(() -> {
            List<Button> buttons = find(Button.class);
            // Only an exact text match counts.
            buttons.removeIf(b -> !text.equals(b.getText()));
            if( buttons.isEmpty() ) {
                return false;
            }
            // Runs the button's click commands directly, without mouse input.
            buttons.get(buttons.size() - 1).click();
            return true;
        });
        assertTrue(clicked, "No button:" + text);
    }

    /**
     *  Presses and releases each key in turn, as the window would report them.
     */
    public void press( int... keys ) {
        for( int key : keys ) {
            key(key, true);
            key(key, false);
        }
    }

    public void key( int key, boolean pressed ) {
        // Keys carry no character, so text fields get no typed letters from them.
        input(im -> im.onKeyEvent(new KeyInputEvent(key, '\0', pressed, false)));
    }

    public void mouseButton( int button, boolean pressed ) {
        // 640, 480 is the centre of the 1280x960 window.
        input(im -> im.onMouseButtonEvent(new MouseButtonEvent(button, pressed, 640, 480)));
    }

    /**
     *  Hands an event to the input manager as if its devices raised it.
     */
    public void input( Consumer<InputManager> event ) {
        run(() -> {
            try {
                // The input manager takes events only while eventsPermitted is set; it is set
                // around the one event and cleared again.
                Field permitted = InputManager.class.getDeclaredField("eventsPermitted");
                permitted.setAccessible(true);
                permitted.set(app.getInputManager(), true);
                event.accept(app.getInputManager());
                permitted.set(app.getInputManager(), false);
            } catch( ReflectiveOperationException e ) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     *  Selects the row of the topmost list box whose text starts with the given text.
     */
    public void select( String text ) {
        boolean selected = call(() -> {
            List<ListBox> lists = find(ListBox.class);
            // Fails when no list is on the GUI.
            ListBox list = lists.get(lists.size() - 1);
            for( int i = 0; i < list.getModel().size(); i++ ) {
                // The row's text comes from the view its cell renderer builds; the first row
                // starting with the text wins.
                Label view = (Label)list.getCellRenderer().getView(list.getModel().get(i), false, null);
                if( view.getText().startsWith(text) ) {
                    list.getSelectionModel().setSelection(i);
                    return true;
                }
            }
            return false;
        });
        assertTrue(selected, "No row:" + text);
    }

    /**
     *  Sets the text of the topmost window's text fields, in order.
     */
    public void enter( String... texts ) {
        run(() -> {
            List<TextField> fields = find(TextField.class);
            // The last texts.length fields in scene order; with 5 fields and 2 texts, fields 3 and
            // 4 get them.
            List<TextField> top = fields.subList(fields.size() - texts.length, fields.size());
            for( int i = 0; i < texts.length; i++ ) {
                top.get(i).setText(texts[i]);
            }
        });
    }

    /**
     *  Makes a world in the library and opens it from the world list: the
     *  single player game starts and the lobby shows.
     */
    public void openWorld( String name, long seed ) throws Exception {
        openWorldFromList(name, seed);
        waitFor(() -> state(LobbyState.class) != null && state(LobbyState.class).isInitialized()
                      && state(LobbyState.class).isEnabled());
    }

    public void openWorldFromList( String name, long seed ) throws Exception {
        // The world is made on disk and its handle closed before the game lists it.
        WorldManager.createWorld(ZenratiaConfig.getInstance().getWorldLibrary(), name, seed).close();
        click("Single Player");
        waitFor(() -> state(WorldListState.class).isEnabled());
        select(name);
        click("Load World");
    }

    public void createCharacter( String name ) {
        click("Create Character");
        enter(name);
        click("Create");
    }

    /**
     *  Stops the game and waits for its thread to end, so that the next
     *  game can open its window.
     */
    public void stop() {
        // stop(true) waits for the stop to be handled; the join then waits up to 10 s for the
        // render thread itself to end.
        app.stop(true);
        for( Thread t : Thread.getAllStackTraces().keySet() ) {
            if( "jME3 Main".equals(t.getName()) && t != Thread.currentThread() ) {
                try {
                    t.join(10000);
                } catch( InterruptedException e ) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
