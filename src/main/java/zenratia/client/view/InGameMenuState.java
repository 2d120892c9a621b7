/*
 * Runs the in-game pause menu and builds a debug property panel that is shown on the settings
 * screen. The menu window is a modal popup shown in onEnable and removed in onDisable. Its four
 * buttons call resume, leaveWorld, settings and exit, which hand off to GameSessionState or
 * MainMenuState. initialize also builds inGameDebug, binding controls directly to properties of
 * the world view, tree, point cloud and terrain states, and adds it to GameSettingsState's debug
 * panel; cleanup removes it again. A terrain level property on this state switches the terrain
 * states together with the fog and clip distances, and the triangle count labels refresh whenever
 * the debug container gets a logical update.
 */
package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.math.ColorRGBA;
import com.simsilica.lemur.ActionButton;
import com.simsilica.lemur.CallMethodAction;
import com.simsilica.lemur.Container;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.core.VersionedReference;
import com.simsilica.lemur.props.PropertyPanel;
import com.simsilica.lemur.style.ElementId;
import com.simsilica.mworld.view.FarTerrainState;
import com.simsilica.mworld.view.FogSettings;
import com.simsilica.mworld.view.PointCloudState;
import com.simsilica.mworld.view.TerrainState;
import com.simsilica.mworld.view.TreeState;
import com.simsilica.state.BlackboardState;

import zenratia.client.GameSettingsState;
import zenratia.client.GuiState;
import zenratia.client.MainMenuState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InGameMenuState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(InGameMenuState.class);


    private Container window;

    /**
     * Owned by this state but displayed inside GameSettingsState's debug panel. Its logical update
     * drives the triangle count labels.
     */
    private Container inGameDebug;

    // Triangle counts
    private Label farTerrainTriangleCountLabel;
    /**
     * Each count reference pairs with one label, and a label is rewritten only when its reference
     * reports a new version.
     */
    private VersionedReference<Integer> farTerrainTriangleCount;
    private Label farFluidTriangleCountLabel;
    private VersionedReference<Integer> farFluidTriangleCount;
    private Label nearTriangleCountLabel;
    private VersionedReference<Integer> nearTriangleCount;
    
    /**
     * Level 0 disables both terrain states, 1 enables only TerrainState, and any other value
     * enables both. The starting 2 is only recorded here, because resetTerrainLevel runs only when
     * setTerrainLevel sees a different value.
     */
    private int terrainLevel = 2;

    public InGameMenuState() {
        // Starts hidden. onEnable runs only after initialize has built the window.
        setEnabled(false);
    }

    public void toggleEnabled() {
        setEnabled(!isEnabled());
    }

    protected void resume() {
        getState(GameSessionState.class).trigger(GameSessionState.T_RETURN_TO_GAME);
    }

    protected void leaveWorld() {
        log.info("Leave world...");
        // Only shows a notification popup; the player stays in the world.
        getState(MainMenuState.class).messagePopup("Notification", "Feature not yet implemented.");
    }

    protected void settings() {
        // Disabling first removes this menu's window before the trigger opens the settings menu,
        // so the two are not on screen together.
        setEnabled(false);
        getState(GameSessionState.class).trigger(GameSessionState.T_OPEN_SETTINGS_MENU);
    }

    protected void exit() {
        log.info("Exit.");
        getState(GameSessionState.class).exit();
    }

    @Override
    protected void initialize(Application app) {

        this.window = new Container();
        window.setLocalScale(1.5f);
        window.addChild(new Label("Game Menu", new ElementId("window.title")));

        Container menu = window.addChild(new Container());
        // Each button calls the named method on this state by reflection. Only the exit button is
        // given its own caption.
        menu.addChild(new ActionButton(new CallMethodAction(this, "resume")));
        menu.addChild(new ActionButton(new CallMethodAction(this, "leaveWorld")));
        menu.addChild(new ActionButton(new CallMethodAction(this, "settings")));
        menu.addChild(new ActionButton(new CallMethodAction("Exit Game", this, "exit")));

        // Overriding updateLogicalState ties the count refresh to the scene update. Counts are
        // checked on every frame the container is part of an updated scene, and not at all
        // otherwise.
        this.inGameDebug = new Container() {
            @Override
            public void updateLogicalState( float tpf ) {
                super.updateLogicalState(tpf);
                updateCounts();
            }
        };
        inGameDebug.addChild(new Label("Blocks:"));
        // Kind of hacky that I'm just attaching directly to views
        // of other states.  But still, handy... also, should probably
        // create a macro for boolean properties.
        PropertyPanel blockDebug = inGameDebug.addChild(new PropertyPanel(null));
        // PropertyPanel binds each row to a bean property by name on the given object, such as
        // getViewRadius and setViewRadius. viewRadius is limited to 1 through 7 in steps of 1.
        blockDebug.addBooleanProperty("Enabled", getState(WorldViewState.class, true), "enabled");
        blockDebug.addIntProperty("Clip", getState(WorldViewState.class, true), "viewRadius", 1, 7, 1);
        blockDebug.addBooleanProperty("Smooth Lighting", getState(WorldViewState.class, true), "smoothLighting");
        blockDebug.addBooleanProperty("View Mask Debug", getState(WorldViewState.class, true), "maskDebug");

        inGameDebug.addChild(new Label("Level of Detail:"));
        PropertyPanel lodDebug = inGameDebug.addChild(new PropertyPanel(null));
        
        // "enabled" here is the BaseAppState flag, so unchecking a box turns that whole state off.
        lodDebug.addBooleanProperty("Far Trees", getState(TreeState.class, true), "enabled" );
        lodDebug.addBooleanProperty("Far Structures", getState(PointCloudState.class, true), "enabled" );

        // Binds to getTerrainLevel and setTerrainLevel on this state over the range 0 to 2. Moving
        // the slider therefore goes through setTerrainLevel, which applies resetTerrainLevel.
        lodDebug.addIntProperty("Terrain Level", this, "terrainLevel", 0, 2, 1);
        
        // Kind of hacky that I'm just attaching directly to views
        // of other states.  But still, handy.
        TerrainState nearTerrain = getState(TerrainState.class);
        FarTerrainState farTerrain = getState(FarTerrainState.class);

        this.farTerrainTriangleCount = farTerrain.getTerrainTriangleCount();
        this.farFluidTriangleCount = farTerrain.getFluidTriangleCount();
        this.nearTriangleCount = nearTerrain.getTriangleCount();

        // Create triangle count labels...

        inGameDebug.addChild(new Label("Mid Terrain:"));
        PropertyPanel nearDebug = inGameDebug.addChild(new PropertyPanel(null));
        nearDebug.addBooleanProperty("Wire Frame", nearTerrain, "wireframe");
        // Radials run from 90 to 1440 in steps of 90, step and growth from 0.1 to 5, and both
        // limits from 0 to 1 in steps of 0.001. The far panel below uses the same ranges.
        nearDebug.addIntProperty("Radials", nearTerrain, "radials", 90, 1440, 90);
        nearDebug.addDoubleProperty("Ring Min. Step", nearTerrain, "minStep", 0.1, 5, 0.1);
        nearDebug.addDoubleProperty("Ring Growth", nearTerrain, "growth", 0.1, 5, 0.1);
        nearDebug.addFloatProperty("Horz. Limit", nearTerrain, "horizontalLimit", 0, 1, 0.001f);
        nearDebug.addFloatProperty("Vert. Limit", nearTerrain, "verticalLimit", 0, 1, 0.001f);
        
        nearDebug.getContainer().addChild(new Label("Mesh:"));
        // The label starts from the current count with thousands grouping, e.g. 1234567 shows as
        // "1,234,567 tris", so it has text before the first version change.
        this.nearTriangleCountLabel = nearDebug.getContainer().addChild(new Label(String.format("%,d tris", nearTriangleCount.get())), 1);

        inGameDebug.addChild(new Label("Far Terrain:"));
        PropertyPanel farDebug = inGameDebug.addChild(new PropertyPanel(null));
        farDebug.addBooleanProperty("Wire Frame", farTerrain, "wireframe");
        farDebug.addIntProperty("Radials", farTerrain, "radials", 90, 1440, 90);
        farDebug.addDoubleProperty("Ring Min. Step", farTerrain, "minStep", 0.1, 5, 0.1);
        farDebug.addDoubleProperty("Ring Growth", farTerrain, "growth", 0.1, 5, 0.1);
        farDebug.addFloatProperty("Horz. Limit", farTerrain, "horizontalLimit", 0, 1, 0.001f);
        farDebug.addFloatProperty("Vert. Limit", farTerrain, "verticalLimit", 0, 1, 0.001f);

        farDebug.getContainer().addChild(new Label("Terrain mesh:"));
        this.farTerrainTriangleCountLabel = farDebug.getContainer().addChild(new Label(String.format("%,d tris", farTerrainTriangleCount.get())), 1);
        farDebug.getContainer().addChild(new Label("Fluid mesh:"));
        this.farFluidTriangleCountLabel = farDebug.getContainer().addChild(new Label(String.format("%,d tris", farFluidTriangleCount.get())), 1);

        // Attached to the settings screen's debug panel rather than to this window, which is why
        // cleanup has to remove it from there.
        getState(GameSettingsState.class).getDebugPanel().addChild(inGameDebug);

    }

    public void setTerrainLevel( int terrainLevel ) {
        // Equal values return early, so resetTerrainLevel, which touches several states, runs only
        // on real changes.
        if( this.terrainLevel == terrainLevel ) {
            return;
        }
        this.terrainLevel = terrainLevel;
        resetTerrainLevel();
    }
    
    public int getTerrainLevel() {
        return terrainLevel;
    }
    
    /**
     * Reads the shared FogSettings from the blackboard and keeps the fog distance equal to the
     * point cloud and tree clip distances at every level.
     */
    protected void resetTerrainLevel() {

        // FIXME: I need to move some of these parameters out into
        //        more pluggable objects.
        FogSettings fogSettings = getState(BlackboardState.class).get(FogSettings.class);
        
        switch( terrainLevel ) {
            case 0:
                // Only voxels
                getState(FarTerrainState.class).setEnabled(false);
                getState(TerrainState.class).setEnabled(false);

                // Level 0 derives the distance as view radius times 32. A radius of 3 gives 96.
                fogSettings.setFogDistance(getState(WorldViewState.class, true).getViewRadius() * 32); 
                getState(PointCloudState.class).setClipDistance(getState(WorldViewState.class, true).getViewRadius() * 32);
                getState(TreeState.class).setClipDistance(getState(WorldViewState.class, true).getViewRadius() * 32);
                break;
            case 1:
                // Voxels plus near terrain
                getState(FarTerrainState.class).setEnabled(false);
                getState(TerrainState.class).setEnabled(true);
                
                // Level 1 uses a fixed 512 for fog and both clip distances.
                fogSettings.setFogDistance(512); 
                getState(PointCloudState.class).setClipDistance(512);
                getState(TreeState.class).setClipDistance(512);
                break;
            // The default case covers level 2 and any other value, enabling both terrain states
            // with 3072 distances.
            default:
                getState(TerrainState.class).setEnabled(true);
                getState(FarTerrainState.class).setEnabled(true);

                fogSettings.setFogDistance(3072);
                getState(PointCloudState.class).setClipDistance(3072);
                getState(TreeState.class).setClipDistance(3072);                
                break;
        }
    }

    protected void updateCounts() {

        // Each update() consumes the version change, so a label is rewritten once for each new
        // count rather than every frame.
        if( farTerrainTriangleCount.update() ) {
            farTerrainTriangleCountLabel.setText(String.format("%,d tris", farTerrainTriangleCount.get()));
        }

        if( farFluidTriangleCount.update() ) {
            farFluidTriangleCountLabel.setText(String.format("%,d tris", farFluidTriangleCount.get()));
        }

        if( nearTriangleCount.update() ) {
            nearTriangleCountLabel.setText(String.format("%,d tris", nearTriangleCount.get()));
        }
    }

    @Override
    protected void cleanup(Application app) {
        getState(GameSettingsState.class).getDebugPanel().removeChild(inGameDebug);
    }

    @Override
    protected void onEnable() {
        // enqueue defers the centering and popup display to the application's next update pass
        // rather than running them inside setEnabled.
        getApplication().enqueue(() -> {
            // We use the popup state to display modal subpanels
            getState(GuiState.class).center(window);
            GuiGlobals.getInstance().getPopupState().showModalPopup(window, new ColorRGBA(0, 0, 0, 0.75f));
        });
    }

    @Override
    public void update(float tpf) {
    }

    @Override
    protected void onDisable() {
        // Removing the window is what takes the menu off screen, whichever call disabled the
        // state.
        window.removeFromParent();
    }
}
