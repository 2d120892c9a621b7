/*
 * A modal list of the worlds found in the library folder, sorted by folder name and shown with
 * name and seed. A caller sets the title and a command through selectWorld(), which also opens the
 * window. Loading the selected world closes the window, opens a WorldManager for it and passes
 * that to the command. The create button opens CreateWorldState, which refreshes this list when it
 * finishes, and each enable reads the library again.
 */
package zenratia.client;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.math.ColorRGBA;
import com.simsilica.lemur.ActionButton;
import com.simsilica.lemur.Axis;
import com.simsilica.lemur.CallMethodAction;
import com.simsilica.lemur.Command;
import com.simsilica.lemur.Container;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.ListBox;
import com.simsilica.lemur.component.SpringGridLayout;
import com.simsilica.lemur.core.VersionedList;
import com.simsilica.lemur.style.ElementId;
import com.simsilica.lemur.value.DefaultValueRenderer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import zenratia.world.WorldInfo;
import zenratia.world.WorldManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Lists the worlds of the world library so that the player can pick
 *  one or create a new one.  The picked world is opened and handed to
 *  the command given to selectWorld().
 */
public class WorldListState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(WorldListState.class);

    private Container window;
    private Label title;
    /**
     * The list box shows this list directly, so clearing it or adding to it here updates the
     * window.
     */
    private VersionedList<WorldInfo> worlds = new VersionedList<>();
    private ListBox<WorldInfo> worldList;
    /**
     * Set by selectWorld(); it receives the opened world, and this state does not close the
     * manager it passes on.
     */
    private Command<WorldManager> command;

    public WorldListState() {
        setEnabled(false);
    }

    public void selectWorld( String title, Command<WorldManager> command ) {
        this.command = command;
        // title exists only after initialize(), so this must not be called before the state is
        // attached and initialized.
        this.title.setText(title);
        setEnabled(true);
    }

    public WorldManager loadWorld( File dir ) {
        try {
            return new WorldManager(dir);
        } catch( IOException e ) {
            // A world that fails to open becomes an unchecked exception, so the command is never
            // run for it.
            throw new RuntimeException("Error loading world:" + dir, e);
        }
    }

    /**
     *  Reads the worlds of the library again.
     */
    public void refreshWorlds() {
        worlds.clear();
        File[] dirs = ZenratiaConfig.getInstance().getWorldLibrary().listFiles(WorldInfo::isWorld);
        // listFiles gives null when the library is not a readable folder; the list then stays
        // empty.
        if( dirs == null ) {
            return;
        }
        Arrays.sort(dirs, Comparator.comparing(File::getName));
        for( File dir : dirs ) {
            try {
                // A world whose info cannot be read is logged and left out, and the rest still
                // load.
                worlds.add(WorldInfo.load(dir));
            } catch( IOException e ) {
                log.error("Error reading world:" + dir, e);
            }
        }
    }

    protected void createWorld() {
        getState(CreateWorldState.class).setEnabled(true);
    }

    protected void loadSelected() {
        WorldInfo info = worldList.getSelectedItem();
        if( info == null ) {
            return;
        }
        log.info("Loading:" + info);
        // The window closes before the world is opened, so it is gone even if loading throws.
        setEnabled(false);
        command.execute(loadWorld(info.getDirectory()));
    }

    protected void back() {
        setEnabled(false);
    }

    @Override
    protected void initialize( Application app ) {
        window = new Container();
        window.setLocalScale(1.5f);
        title = window.addChild(new Label("Worlds", new ElementId("window.title")));
        worldList = window.addChild(new ListBox<>(worlds));
        worldList.setVisibleItems(10);
        worldList.setCellRenderer(new DefaultValueRenderer<WorldInfo>() {
                @Override
                protected String valueToString( WorldInfo info ) {
                    return info.getName() + "  (seed:" + info.getSeed() + ")";
                }
            });
        Container buttons = window.addChild(new Container(new SpringGridLayout(Axis.X, Axis.Y)));
        buttons.addChild(new ActionButton(new CallMethodAction("Create New World", this, "createWorld")));
        buttons.addChild(new ActionButton(new CallMethodAction("Load World", this, "loadSelected")));
        buttons.addChild(new ActionButton(new CallMethodAction(this, "back")));
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
        refreshWorlds();
        getState(GuiState.class).center(window);
        GuiGlobals.getInstance().getPopupState().showModalPopup(window, new ColorRGBA(0, 0, 0, 0.75f));
    }

    @Override
    protected void onDisable() {
        window.removeFromParent();
    }
}
