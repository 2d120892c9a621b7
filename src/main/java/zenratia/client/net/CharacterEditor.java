/*
 * A popup for a character's name, built as a plain object rather than an app state.
 * editCharacter() fills the field from the character's Name component, stores the callback and
 * shows the window centered and modal. create checks the text, keeps it as the result of getName()
 * and closes the window before running the callback; cancel only closes the window and never calls
 * back.
 */
package zenratia.client.net;

import com.jme3.app.Application;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.simsilica.es.Entity;
import com.simsilica.es.Name;
import com.simsilica.lemur.ActionButton;
import com.simsilica.lemur.Axis;
import com.simsilica.lemur.CallMethodAction;
import com.simsilica.lemur.Container;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.TextField;
import com.simsilica.lemur.component.SpringGridLayout;
import com.simsilica.lemur.event.PopupState;
import com.simsilica.lemur.style.ElementId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A popup for entering a character's details.  "Create" calls
 *  the done callback once a name is given.
 */
public class CharacterEditor {

    static Logger log = LoggerFactory.getLogger(CharacterEditor.class);

    private Container window;
    private TextField nameField;
    private Label message;
    private Runnable done;
    /**
     * Null until a create succeeds; a later cancel does not clear it, so it keeps the last created
     * name.
     */
    private String name;

    public CharacterEditor() {
        window = new Container();
        window.setLocalScale(1.5f);
        window.addChild(new Label("Character", new ElementId("window.title")));
        Container fields = window.addChild(new Container(new SpringGridLayout(Axis.Y, Axis.X)));
        fields.addChild(new Label("Name:"));
        nameField = fields.addChild(new TextField(""), 1);
        nameField.setPreferredWidth(300);
        message = window.addChild(new Label(""));
        Container buttons = window.addChild(new Container(new SpringGridLayout(Axis.X, Axis.Y)));
        buttons.addChild(new ActionButton(new CallMethodAction(this, "create")));
        buttons.addChild(new ActionButton(new CallMethodAction(this, "cancel")));
    }

    /**
     *  Shows the editor for the given character, or for a new one when null.
     */
    public void editCharacter( Entity character, Runnable done ) {
        this.done = done;
        // A character with no Name starts with an empty field, just as a null character does.
        Name current = character == null ? null : character.get(Name.class);
        nameField.setText(current == null ? "" : current.getName());
        message.setText("");

        PopupState popups = GuiGlobals.getInstance().getPopupState();
        Application app = popups.getApplication();
        Vector3f size = window.getPreferredSize().mult(window.getLocalScale());
        // Centers the window by hand: for a 1280x960 screen and a 300x100 scaled size, the top
        // left is (490, 530).
        window.setLocalTranslation((app.getCamera().getWidth() - size.x) * 0.5f,
                                   (app.getCamera().getHeight() + size.y) * 0.5f, 100);
        popups.showModalPopup(window, new ColorRGBA(0, 0, 0, 0.75f));
        GuiGlobals.getInstance().requestFocus(nameField);
    }

    public String getName() {
        return name;
    }

    protected void create() {
        String text = nameField.getText().trim();
        // done is only run once a name is given, and editCharacter() must have set it first.
        if( text.isEmpty() ) {
            message.setText("Please enter a name.");
            return;
        }
        name = text;
        window.removeFromParent();
        done.run();
    }

    protected void cancel() {
        window.removeFromParent();
    }
}
