package zenratia.client;

import com.jme3.app.state.AppState;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.system.AppSettings;
import com.simsilica.lemur.Button;
import com.simsilica.lemur.Label;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import static org.junit.jupiter.api.Assertions.fail;

/**
 *  Runs the game as Main puts it together, in a real window, and lets a
 *  test act on the render thread the way a player's clicks do.
 */
public class TestGame {

    public final Main app;

    private TestGame( Main app ) {
        this.app = app;
    }

    public static TestGame start() {
        Main app = new Main();
        AppSettings settings = new AppSettings(true);
        settings.setResolution(1280, 960);
        settings.setRenderer(AppSettings.LWJGL_OPENGL32);
        settings.setAudioRenderer(null);
        app.setSettings(settings);
        app.setShowSettings(false);
        app.start();
        TestGame game = new TestGame(app);
        game.waitFor(() -> game.state(MainMenuState.class).isEnabled());
        return game;
    }

    public <T> T call( Callable<T> c ) {
        try {
            Future<T> result = app.enqueue(c);
            long end = System.currentTimeMillis() + 30000;
            while( !result.isDone() && System.currentTimeMillis() < end ) {
                Thread.sleep(5);
            }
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
        run(() -> {
            List<Button> buttons = find(Button.class);
            buttons.removeIf(b -> !text.equals(b.getText()));
            if( buttons.isEmpty() ) {
                fail("No button:" + text);
            }
            buttons.get(buttons.size() - 1).click();
        });
    }

    public void stop() {
        app.stop(true);
    }
}
