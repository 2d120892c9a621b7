/*
 * Shows a modal lobby window that lists the current player's characters and offers create, play
 * and exit buttons that drive the shared network state machine. setPlayer() must run before the
 * state is enabled, because onEnable() builds the character container from the stored EntityData
 * and player. When enabled, the container mirrors every entity whose CreatedBy creator is the
 * player and that has a Name into the versioned list shown by the ListBox. update() polls that
 * container each frame. Playing moves the machine forward and then asks the account service to
 * enter the world, attaching a GameSessionState only if that call does not throw.
 */
package zenratia.client.net;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.simsilica.es.CreatedBy;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityContainer;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.Name;
import com.simsilica.fsm.StateMachine;
import com.simsilica.lemur.ActionButton;
import com.simsilica.lemur.Axis;
import com.simsilica.lemur.CallMethodAction;
import com.simsilica.lemur.Container;
import com.simsilica.lemur.FillMode;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.HAlignment;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.ListBox;
import com.simsilica.lemur.Panel;
import com.simsilica.lemur.component.BorderLayout;
import com.simsilica.lemur.component.SpringGridLayout;
import com.simsilica.lemur.core.VersionedList;
import com.simsilica.lemur.style.ElementId;
import com.simsilica.lemur.value.DefaultValueRenderer;

import zenratia.client.GuiState;
import zenratia.client.view.GameSessionState;
import zenratia.net.AccountSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Allows selection of characters.
 */
public class LobbyState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(LobbyState.class);

    private StateMachine<String, String> fsm;

    private Container window;
    private ListBox<Entity> characterList;
    private Label worldName;
    private EntityData ed;
    private EntityId player;
    private CharacterContainer charContainer;
    /**
     * Model for the character ListBox. Entries are added and removed only by CharacterContainer.
     */
    private VersionedList<Entity> characters = new VersionedList<>();

    private CharacterEditor charEditor;

    public LobbyState( StateMachine<String, String> fsm ) {
        this.fsm = fsm;
        // Starts disabled. NetworkState's machine enables it on entering "Logged In" and disables
        // it on leaving.
        setEnabled(false);
    }

    protected void play() {
        log.info("play");
        // With nothing selected the method returns before any trigger, so the lobby stays as it
        // is.
        Entity character = characterList.getSelectedItem();
        if( character == null ) {
            log.info("no character selected");
            return;
        }
        // T_PLAY moves "Logged In" to "Entering World". That hides this lobby and runs
        // NetworkState.saveGameInfo before the world is entered.
        fsm.trigger(NetworkState.T_PLAY, character.getId());

        try {
            AccountSession account = getState(ConnectionState.class).getService(AccountSession.class);
            account.enterWorld(character.getId());
        } catch( Exception e ) {
            log.error("Error entering world", e);
            // The Throwable payload returns the machine to "Logged In". NetworkState shows the
            // exception message as an error.
            fsm.trigger(NetworkState.T_FAILURE, e);
            return;
        }

        getStateManager().attach(new GameSessionState());
    }

    protected void exit() {
        log.info("exit");
        fsm.trigger(NetworkState.T_EXIT);
    }

    protected void createCharacter() {
        log.info("createCharacter()");

        // A null character asks the editor for a new one. doCreateCharacter runs as the completion
        // callback.
        charEditor.editCharacter(null, this::doCreateCharacter);
    }

    protected void doCreateCharacter() {
        log.info("doCreateCharacter()");
        AccountSession account = getState(ConnectionState.class).getService(AccountSession.class);
        // Only the name is sent. The new character appears in the list once a matching
        // CreatedBy/Name entity shows up in the container.
        account.createCharacter(charEditor.getName());
    }

    public void setPlayer( String userId ) {
        ed = getState(ConnectionState.class).getEntityData();
        // Matches the entity whose Name.name equals userId. The player is stored and the info
        // updated before the null check, so an unknown id leaves player null and then throws.
        EntityId id = ed.findEntity(Filters.fieldEquals(Name.class, "name", userId), Name.class);
        setPlayer(id);
        if( player == null ) {
            throw new IllegalArgumentException("Player not found:" + userId);
        }
    }

    public void setPlayer( EntityId player ) {
        ed = getState(ConnectionState.class).getEntityData();
        this.player = player;
        updateInfo();
    }

    protected void updateInfo() {
        // The true flag makes a missing ConnectionState an error. ed must already be set, which
        // both setPlayer overloads do first.
        AccountSession account = getState(ConnectionState.class, true).getService(AccountSession.class);
        EntityId worldEntity = account.getWorldEntity();

        Name name = ed.getComponent(worldEntity, Name.class);
        // Titles the window with the Name of the account's world entity, such as "World: Home".
        worldName.setText("World: " + name.getName());
    }


    @Override
    protected void initialize( Application app ) {
        window = new Container(new BorderLayout());
        // Everything in the window is drawn at 1.5 times size. The size math below divides by the
        // same factor.
        window.setLocalScale(1.5f);

        // Column laid out top to bottom. FillMode.Last lets the trailing empty label absorb spare
        // height so the button and list stay packed at the top.
        Container charMgr = window.addChild(new Container(new SpringGridLayout(Axis.Y, Axis.X,
                                                                               FillMode.Last,
                                                                               FillMode.Even)),
                                BorderLayout.Position.West);
        // CallMethodAction finds the method by its name string, so renaming createCharacter, play
        // or exit must update these strings too.
        charMgr.addChild(new ActionButton(new CallMethodAction(this, "createCharacter")));
        characterList = charMgr.addChild(new ListBox<Entity>(characters));
        characterList.setVisibleItems(10);
        characterList.setCellRenderer(new CharacterRenderer());
        charMgr.addChild(new Label(""));

        worldName = window.addChild(new Label("World Name", new ElementId("window.title")), BorderLayout.Position.North);
        worldName.setTextHAlignment(HAlignment.Center);

        Container buttons = window.addChild(new Container(new SpringGridLayout(Axis.X, Axis.Y)),BorderLayout.Position.South);
        buttons.addChild(new ActionButton(new CallMethodAction(this, "play")));
        buttons.addChild(new ActionButton(new CallMethodAction(this, "exit")));

        // Set it to a sane preferred min size but scaled appropriately
        Vector2f size = getState(GuiState.class).getGuiSize();
        // Converts screen size to unscaled units. For example, a 1280x720 GUI gives 853x480, and
        // 90% of that (768x432) is the minimum preferred size, so the scaled window covers about
        // 90% of the screen.
        size = size.divide( 1.5f );
        Vector3f pref = window.getPreferredSize().clone();
        pref.x = Math.max( size.x * 0.9f, pref.x );
        pref.y = Math.max( size.y * 0.9f, pref.y );
        window.setPreferredSize(pref);

        // Prepare the character editor
        charEditor = new CharacterEditor();
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {

        // Centered before being shown as a modal popup, so it appears in place and blocks other
        // GUI input while open.
        getState(GuiState.class).center(window);
        GuiGlobals.getInstance().getPopupState().showModalPopup(window);

        // Rebuilt on every enable so it uses the player set most recently. start() loads the
        // matching entities into the list.
        charContainer = new CharacterContainer(ed, player);
        charContainer.start();
    }

    @Override
    public void update( float tpf ) {
        // AppStateManager only updates enabled states, so this runs only after onEnable has
        // created the container.
        charContainer.update();
    }

    @Override
    protected void onDisable() {
        window.removeFromParent();
        charContainer.stop();
    }

    private class CharacterContainer extends EntityContainer<Entity> {

        public CharacterContainer( EntityData ed, EntityId player ) {
            // Keeps only entities whose CreatedBy.creatorId equals the player and that also have a
            // Name.
            super(ed, Filters.fieldEquals(CreatedBy.class, "creatorId", player), CreatedBy.class, Name.class);
        }

        @Override
        protected Entity addObject( Entity e ) {
            characters.add(e);
            return e;
        }

        @Override
        protected void updateObject( Entity object, Entity e ) {
        }

        @Override
        protected void removeObject( Entity object, Entity e ) {
            characters.remove(e);
        }
    }

    private class CharacterRenderer extends DefaultValueRenderer<Entity> {

        @Override
        protected String valueToString( Entity value ) {
            // Safe to read Name because the container only admits entities that have one.
            return value.get(Name.class).getName();
        }

        @Override
        public Panel getView( Entity value, boolean selected, Panel existing ) {
            return super.getView(value, selected, existing);
        }

    }

}
