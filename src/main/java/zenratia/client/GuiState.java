/*
 * Shared service state for the other screens. It reaches the application's GUI node and camera
 * size, places windows, and reports errors both to the log and in a popup; its lifecycle hooks are
 * empty.
 */
package zenratia.client;

import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.BaseAppState;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.simsilica.lemur.OptionPanelState;
import com.simsilica.lemur.Panel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Gives the other states the GUI root and its size, centers
 *  windows and shows errors.
 */
public class GuiState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(GuiState.class);

    public GuiState() {
    }

    public Node getGuiRoot() {
        return ((SimpleApplication)getApplication()).getGuiNode();
    }

    public Vector2f getGuiSize() {
        return new Vector2f(getApplication().getCamera().getWidth(), getApplication().getCamera().getHeight());
    }

    /**
     *  Centers a panel on the screen at its scaled preferred size.
     */
    public void center( Spatial s ) {
        Vector2f screen = getGuiSize();
        // s must be a Panel or the cast fails. Its size is scaled so that scaled windows center
        // too: for a 1280x960 screen and a 400x200 panel at scale 1.5, the size is 600x300 and the
        // top left lands at (340, 630), because Lemur panels hang down from their translation.
        Vector3f size = ((Panel)s).getPreferredSize().mult(s.getLocalScale());
        s.setLocalTranslation((screen.x - size.x) * 0.5f, (screen.y + size.y) * 0.5f,
                              s.getLocalTranslation().z);
    }

    public void showError( String title, String message ) {
        log.error(title + ":" + message);
        getState(OptionPanelState.class).show(title, message);
    }

    @Override
    protected void initialize( Application app ) {
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
    }

    @Override
    protected void onDisable() {
    }
}
