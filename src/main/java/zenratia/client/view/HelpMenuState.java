/*
 * Builds and shows a modal in-game help window with two side-by-side columns of fixed text and one
 * button. The state starts disabled. toggleEnabled flips it, onEnable centers the window and shows
 * it as a modal popup, and onDisable detaches it again. The window is built once in initialize and
 * reused on every later enable. The button calls close, which does not hide the window itself but
 * fires the return-to-game trigger on GameSessionState.
 */
package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.math.ColorRGBA;
import com.simsilica.lemur.ActionButton;
import com.simsilica.lemur.Axis;
import com.simsilica.lemur.CallMethodAction;
import com.simsilica.lemur.Container;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.HAlignment;
import com.simsilica.lemur.Insets3f;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.TabbedPanel;
import com.simsilica.lemur.component.SpringGridLayout;
import com.simsilica.lemur.style.ElementId;

import zenratia.client.GuiState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelpMenuState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(HelpMenuState.class);

    /**
     * Root of the help window, created in initialize and attached or detached only by onEnable and
     * onDisable.
     */
    private Container window;

    private TabbedPanel tabs;

    public HelpMenuState() {
        // Starting disabled keeps the help hidden when the state is attached. BaseAppState calls
        // onEnable only after initialize, so the first enable always finds the window built.
        setEnabled(false);
    }

    public void toggleEnabled() {
        // Once the state is initialized, flipping the flag makes BaseAppState run onEnable or
        // onDisable.
        setEnabled(!isEnabled());
    }

    public void close() {
        // This only fires T_RETURN_TO_GAME. The window stays on screen unless handling that
        // trigger leads to this state being disabled.
        getState(GameSessionState.class).trigger(GameSessionState.T_RETURN_TO_GAME);
    }

    @Override
    protected void initialize(Application app) {

        this.window = new Container();
        // The 1.5 scale enlarges the whole window, text included.
        window.setLocalScale(1.5f);
        window.addChild(new Label("In Game Help", new ElementId("window.title")));

        // The X-major SpringGridLayout places the two column containers side by side. Each column
        // gets 10-unit insets on every edge to keep the two texts apart.
        Container help = window.addChild(new Container(new SpringGridLayout(Axis.X, Axis.Y)));
        Container col1 = help.addChild(new Container());
        col1.setInsets(new Insets3f(10, 10, 10, 10));
        Container col2 = help.addChild(new Container());
        col2.setInsets(new Insets3f(10, 10, 10, 10));

        // Line breaks and leading spaces are kept as written, so the indented lines sit as answers
        // under each question.
        String left = "What can I do?\n"+
                      "    Currently, you can walk around the world and\n" +
                      "    build things.\n" +
                      "    More exciting things to come in future updates.\n" +
                      "\n" +
                      "What are the controls?\n" +
                      "    WASD moves and Mouse looks. Shift runs.\n" +
                      "    Space jumps.  'Q' flies up.\n" +
                      "    Left mouse deletes a block.\n" +
                      "    Right mouse places a block.\n" +
                      "    'C' selects the block type under the cursor.\n" +
                      "    'E' opens the block type selector menu.\n" +
                      "    Mouse wheel changes block rotation.\n" +
                      "    Tab opens/closes the player menu with the map.\n" +
                      "    'I' opens the inventory view.\n" +
                      "    Esc opens the in-game menu with the settings\n" +
                      "      menu, exit button, etc.\n" +
                      "    Enter/return opens the chat bar/command console\n" +
                      "      which in single player doesn't do much.\n" +
                      "    F5 toggles third person view.\n" +
                      "    F10 toggles detailed JME frame stats.\n\n" +
                      "    PrtScr will save a screen shot.\n\n" +
                      "If you take some cool screen shots and post them\n" +
                      "@ me and I'll repost them!";

        String right = "Why are things so slow when I first start?\n" +
                       "    When a new world is created, the far buildings have to be\n" +
                       "    generated. This is currently kind of slow.\n" +
                       "    You can tell if this is happening by looking at the upper\n" +
                       "    right debug panel at 'Low:' with 'Queued' and 'Active'. \n" +
                       "    These indicate how many tiles are in progress with detailed\n" +
                       "    progress on the active items in the lower right of the screen.\n" +
                       "    Once this generation completes it is saved and won't have\n" +
                       "    to do it again for this world. Crossing a new tile boundary\n" +
                       "    will add 5 new tasks as it generates the newly discovered\n" +
                       "    tiles.\n" +
                       "\n" +
                       "Is lighting correct?\n" +
                       "    There are some bugs in the lighting updates as there are\n" +
                       "    some differences in how dynamic lighting is calculated\n" +
                       "    versus the whole world initial calculation.\n" +
                       "    Holding the control key and left clicking a block will \n" +
                       "    regenerate the lighting for an area.\n" +
                       "    (Note: it's actually the full world generation that is most\n" +
                       "     wrong though.)";
        col1.addChild(new Label(left));
        col2.addChild(new Label(right));

        // The button row uses the same X-major layout, and the empty Labels on either side act as
        // spacers around the button.
        Container buttons = window.addChild(new Container(new SpringGridLayout(Axis.X, Axis.Y)));

        buttons.addChild(new Label(""));
        // CallMethodAction invokes close on this state by reflection when the button is clicked.
        ActionButton b = buttons.addChild(new ActionButton(new CallMethodAction(this, "close")));
        b.setTextHAlignment(HAlignment.Center);
        buttons.addChild(new Label(""));
    }

    @Override
    protected void cleanup(Application app) {
    }

    @Override
    protected void onEnable() {
        // enqueue defers the centering and popup display to the application's next update pass,
        // instead of running them inside the setEnabled call that triggered onEnable.
        getApplication().enqueue(() -> {
            // We use the popup state to display modal subpanels
            getState(GuiState.class).center(window);
            // Shown as a modal popup, the window blocks input to the GUI behind it over a 75%
            // opaque black backdrop.
            GuiGlobals.getInstance().getPopupState().showModalPopup(window, new ColorRGBA(0, 0, 0, 0.75f));
        });
    }

    @Override
    public void update(float tpf) {
    }

    @Override
    protected void onDisable() {
        window.removeFromParent();
    }
}
