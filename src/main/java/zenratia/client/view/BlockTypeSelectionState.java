/*
 * Shows a modal popup listing the block type names from the game session's material map in a
 * four-column grid. It also keeps the chosen type index and a rotation of 0 to 3 quarter turns.
 * initialize() builds the window once, onEnable() centers and shows it, and onDisable() removes
 * it. Clicking a button stores its index, refreshes the yellow status label and triggers the
 * return to the game.
 */
package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.math.ColorRGBA;
import com.simsilica.lemur.Button;
import com.simsilica.lemur.Container;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.style.ElementId;

import java.util.ArrayList;
import java.util.List;

import zenratia.client.GuiState;

/**
 *  The block type window: shows the block types with the current one
 *  and the block rotation.  Clicking a type makes it current and
 *  returns to the game.
 */
public class BlockTypeSelectionState extends BaseAppState {

    private Container window;
    private Label current;
    private List<String> types = new ArrayList<>();
    private int type = 0;
    private int rotation = 0;

    public BlockTypeSelectionState() {
        // Starting disabled keeps the popup hidden until something enables the state.
        setEnabled(false);
    }

    /**
     *  Turns the block rotation by quarter turns, wrapping at a full turn.
     */
    public void adjustRotation( int delta ) {
        // floorMod keeps the result in 0..3 even for negative deltas: rotation 0 with delta -1
        // gives 3, shown as 270.
        rotation = Math.floorMod(rotation + delta, 4);
        resetCurrent();
    }

    protected void selectType( int index ) {
        type = index;
        resetCurrent();
        getState(GameSessionState.class).trigger(GameSessionState.T_RETURN_TO_GAME);
    }

    protected void resetCurrent() {
        // adjustRotation can run before initialize() has made the label; the text is then skipped
        // and is set once initialize() calls this.
        if( current != null ) {
            current.setText("Current: " + types.get(type) + "   Rotation: " + (rotation * 90));
        }
    }

    @Override
    protected void initialize( Application app ) {
        // The button indexes and the type field refer to positions in this list, in the key set's
        // iteration order.
        types.addAll(getState(GameSessionState.class).getMaterials().keySet());

        window = new Container();
        window.setLocalScale(1.5f);
        window.addChild(new Label("Block Types", new ElementId("window.title")));
        Container grid = window.addChild(new Container());
        for( int i = 0; i < types.size(); i++ ) {
            final int index = i;
            // Four buttons per row: index 5 goes to row 1, column 1.
            Button b = grid.addChild(new Button(types.get(i)), i / 4, i % 4);
            b.addClickCommands(source -> selectType(index));
        }
        current = window.addChild(new Label(""));
        current.setColor(ColorRGBA.Yellow);
        resetCurrent();
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
        getState(GuiState.class).center(window);
        GuiGlobals.getInstance().getPopupState().showModalPopup(window, new ColorRGBA(0, 0, 0, 0.75f));
    }

    @Override
    protected void onDisable() {
        window.removeFromParent();
    }
}
