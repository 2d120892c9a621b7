/*
 * Shows a modal form for a world's name and seed. The generate button checks both, creates the
 * world on disk and, on success, closes the form and has the world list reread the library. Each
 * enable clears the form and fills in a fresh seed, and a disable takes the window off screen. Bad
 * input or a failed create leaves the form open with the reason shown.
 */
package zenratia.client;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.math.ColorRGBA;
import com.simsilica.lemur.ActionButton;
import com.simsilica.lemur.Axis;
import com.simsilica.lemur.CallMethodAction;
import com.simsilica.lemur.Container;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.TextField;
import com.simsilica.lemur.component.SpringGridLayout;
import com.simsilica.lemur.style.ElementId;

import java.io.IOException;

import zenratia.world.WorldManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Asks for a new world's name and numeric seed and makes the world
 *  in the world library, then returns to the world list.
 */
public class CreateWorldState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(CreateWorldState.class);

    private Container window;
    private TextField name;
    private TextField seed;
    private Label message;

    public CreateWorldState() {
        setEnabled(false);
    }

    protected void generate() {
        String worldName = name.getText().trim();
        // A name of only spaces is empty after trim and is rejected.
        if( worldName.isEmpty() ) {
            message.setText("Please enter a name.");
            return;
        }
        long worldSeed;
        try {
            // Any value that parseLong accepts works, including negative ones; empty text or
            // letters lead to the message below.
            worldSeed = Long.parseLong(seed.getText().trim());
        } catch( NumberFormatException e ) {
            message.setText("The seed must be a number.");
            return;
        }
        try {
            WorldManager world = WorldManager.createWorld(ZenratiaConfig.getInstance().getWorldLibrary(),
                                                          worldName, worldSeed);
            // The manager is only needed to create the world, so it is closed at once.
            world.close();
        } catch( IOException e ) {
            log.error("Error creating world:" + worldName, e);
            message.setText(e.getMessage());
            return;
        }
        setEnabled(false);
        // The world list stays open under this form, so refreshing it shows the new world as soon
        // as the form closes.
        getState(WorldListState.class).refreshWorlds();
    }

    protected void cancel() {
        setEnabled(false);
    }

    @Override
    protected void initialize( Application app ) {
        window = new Container();
        window.setLocalScale(1.5f);
        window.addChild(new Label("Create New World", new ElementId("window.title")));
        Container fields = window.addChild(new Container(new SpringGridLayout(Axis.Y, Axis.X)));
        fields.addChild(new Label("Name:"));
        name = fields.addChild(new TextField(""), 1);
        name.setPreferredWidth(300);
        fields.addChild(new Label("Seed:"));
        seed = fields.addChild(new TextField(""), 1);
        message = window.addChild(new Label(""));
        Container buttons = window.addChild(new Container(new SpringGridLayout(Axis.X, Axis.Y)));
        // CallMethodAction finds the method by its name, so renaming generate or cancel breaks
        // these buttons.
        buttons.addChild(new ActionButton(new CallMethodAction(this, "generate")));
        buttons.addChild(new ActionButton(new CallMethodAction(this, "cancel")));
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
        name.setText("");
        // The default seed is the clock's nanoseconds modulo a million, so it has at most six
        // digits; 123456789012 gives 789012.
        seed.setText(String.valueOf(System.nanoTime() % 1000000));
        message.setText("");
        getState(GuiState.class).center(window);
        GuiGlobals.getInstance().getPopupState().showModalPopup(window, new ColorRGBA(0, 0, 0, 0.75f));
        GuiGlobals.getInstance().requestFocus(name);
    }

    @Override
    protected void onDisable() {
        window.removeFromParent();
    }
}
