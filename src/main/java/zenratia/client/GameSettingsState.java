/*
 * Owns a modal settings window whose middle is a shared panel that other states fill with their
 * own controls. Enabling shows the window, either centered or pinned to the upper left depending
 * on setCentered(), and disabling removes it. The close button either hands control back to the
 * running game session or just disables this state.
 */
package zenratia.client;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.math.ColorRGBA;
import com.simsilica.lemur.ActionButton;
import com.simsilica.lemur.CallMethodAction;
import com.simsilica.lemur.Container;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.style.ElementId;

import zenratia.client.view.GameSessionState;

/**
 *  The settings window.  Other states add their settings to its
 *  debug panel.
 */
public class GameSettingsState extends BaseAppState {

    private Container window;
    private Container debugPanel;
    private boolean centered = true;

    public GameSettingsState() {
        setEnabled(false);
    }

    public Container getDebugPanel() {
        // The panel is created on first request, so other states can add to it before this state
        // is initialized; initialize() then places this same panel in the window.
        if( debugPanel == null ) {
            debugPanel = new Container();
        }
        return debugPanel;
    }

    /**
     *  When not centered the window opens in the upper left corner so
     *  that the game stays visible.
     */
    public void setCentered( boolean centered ) {
        this.centered = centered;
    }

    /**
     *  In game the session returns to the game, which closes this window.
     */
    protected void close() {
        GameSessionState session = getState(GameSessionState.class);
        // This check keeps the window closable outside a game, where the session state is missing
        // or disabled.
        if( session != null && session.isEnabled() ) {
            session.trigger(GameSessionState.T_RETURN_TO_GAME);
        } else {
            setEnabled(false);
        }
    }

    @Override
    protected void initialize( Application app ) {
        window = new Container();
        window.addChild(new Label("Settings", new ElementId("window.title")));
        window.addChild(getDebugPanel());
        window.addChild(new ActionButton(new CallMethodAction(this, "close")));
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
        if( centered ) {
            getState(GuiState.class).center(window);
        } else {
            // Lemur panels hang down from their translation, so height - 10 puts the top edge 10
            // pixels below the top of the screen.
            window.setLocalTranslation(10, getApplication().getCamera().getHeight() - 10, 0);
        }
        GuiGlobals.getInstance().getPopupState().showModalPopup(window, new ColorRGBA(0, 0, 0, 0.75f));
    }

    @Override
    protected void onDisable() {
        window.removeFromParent();
    }
}
