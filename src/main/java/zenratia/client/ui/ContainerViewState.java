/*
 * While enabled, it watches the entities created by the player's avatar that have a shape and a
 * volume, and shows them over a modal window of empty slot panels. The window and a separate 3D
 * node in the perspective GUI root are added together on enable and removed together on disable,
 * when the entity set is also released. Whenever the set changes, resetItems() rebuilds the item
 * views and places them starting from the grid's upper left corner.
 */
package zenratia.client.ui;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.simsilica.es.CreatedBy;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntitySet;
import com.simsilica.es.Filters;
import com.simsilica.ext.mphys.ShapeInfo;
import com.simsilica.lemur.Container;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.Insets3f;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.Panel;
import com.simsilica.lemur.component.QuadBackgroundComponent;
import com.simsilica.lemur.style.ElementId;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.geom.GeometryFactory;

import java.util.Arrays;
import java.util.Comparator;

import zenratia.client.GuiState;
import zenratia.client.PerspectiveGuiState;
import zenratia.client.view.GameSessionState;
import zenratia.es.ObjectVolume;
import zenratia.net.GameSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The inventory: a grid of slots with a 3D view of each item that
 *  the avatar has, laid out left to right, row by row.
 */
public class ContainerViewState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(ContainerViewState.class);

    public static final int COLUMNS = 10;
    public static final int ROWS = 6;
    public static final float SLOT_SIZE = 48;

    private EntityData ed;
    private EntitySet items;
    private Container window;
    private Container grid;
    private Node itemRoot = new Node("Items");

    public ContainerViewState() {
        setEnabled(false);
    }

    public EntityData getEntityData() {
        return ed;
    }

    public GameSession getGameSession() {
        return getState(GameSessionState.class).getGameSession();
    }

    public GeometryFactory getGeomFactory() {
        return getState(GameSessionState.class).getModelGeometryFactory();
    }

    /**
     *  Returns the axis indexes (0=x, 1=y, 2=z) ordered from the smallest
     *  size to the largest.
     */
    public int[] sortAxes( Vec3d size ) {
        Integer[] axes = { 0, 1, 2 };
        // Sorting boxed indexes is stable, so equal sizes keep their axis order; a size of (3, 1,
        // 2) gives {1, 2, 0}.
        Arrays.sort(axes, Comparator.comparingDouble(size::get));
        return new int[] { axes[0], axes[1], axes[2] };
    }

    @Override
    protected void initialize( Application app ) {
        ed = getState(GameSessionState.class).getEntityData();

        window = new Container();
        window.addChild(new Label("Inventory", new ElementId("window.title")));
        grid = window.addChild(new Container());
        for( int y = 0; y < ROWS; y++ ) {
            for( int x = 0; x < COLUMNS; x++ ) {
                // Each slot goes in at row y, column x. The panel is 46 pixels with a 1 pixel
                // inset on every side, which fills the 48 pixel slot.
                Panel slot = grid.addChild(new Panel(SLOT_SIZE - 2, SLOT_SIZE - 2), y, x);
                slot.setBackground(new QuadBackgroundComponent(new ColorRGBA(0.2f, 0.2f, 0.25f, 0.8f)));
                slot.setInsets(new Insets3f(1, 1, 1, 1));
            }
        }
        // Each slot is SLOT_SIZE pixels wide and cellSize model units
        itemRoot.setLocalScale(SLOT_SIZE / 5f);
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
        // A new set is made on each enable for the current avatar and released in onDisable().
        items = ed.getEntities(Filters.fieldEquals(CreatedBy.class, "creatorId", getGameSession().getAvatar()),
                               CreatedBy.class, ShapeInfo.class, ObjectVolume.class);
        getState(GuiState.class).center(window);
        GuiGlobals.getInstance().getPopupState().showModalPopup(window, new ColorRGBA(0, 0, 0, 0.75f));
        getState(PerspectiveGuiState.class).getRoot().attachChild(itemRoot);
        resetItems();
    }

    @Override
    public void update( float tpf ) {
        // update only runs while the state is enabled, so items is always set here.
        if( items.applyChanges() ) {
            resetItems();
        }
    }

    /**
     *  Lays the items out on the slots, starting a new row when an item does
     *  not fit in the rest of the current one.
     */
    protected void resetItems() {
        itemRoot.detachAllChildren();
        // Lay the window out to find the slot grid's upper left corner
        window.updateLogicalState(0);
        Vector3f origin = window.getLocalTranslation().add(grid.getLocalTranslation());
        itemRoot.setLocalTranslation(origin.x, origin.y, 0);
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for( Entity e : items ) {
            ItemView view = new ItemView(this, e);
            ItemType type = view.getItemType();
            // A row wraps only when it already holds items, so an item wider than COLUMNS still
            // sits at x 0. With widths 4, 4 and 3, the third item would start at x 8; since 8 + 3
            // > 10, it moves to a new row below the tallest item so far.
            if( x > 0 && x + type.getXSlots() > COLUMNS ) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Slot positions times 5 match the node's scale of SLOT_SIZE / 5; y is negated because
            // rows run down the screen.
            view.setLocalTranslation(x * 5, -y * 5, 0);
            itemRoot.attachChild(view);
            x += type.getXSlots();
            rowHeight = Math.max(rowHeight, type.getYSlots());
        }
    }

    @Override
    protected void onDisable() {
        window.removeFromParent();
        itemRoot.removeFromParent();
        // Releasing ends the set's updates, and onEnable() makes a new one.
        items.release();
    }
}
