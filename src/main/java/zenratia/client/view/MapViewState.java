package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Quad;
import com.jme3.texture.Texture;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Name;
import com.simsilica.lemur.Container;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.component.BorderLayout;
import com.simsilica.lemur.component.QuadBackgroundComponent;
import com.simsilica.lemur.core.VersionedReference;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mworld.TileId;
import com.simsilica.mworld.view.FarTerrainState;

import zenratia.client.net.ConnectionState;
import zenratia.net.AccountSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapViewState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(MapViewState.class);

    private EntityData ed;
         
    // The main applet node of our panel
    private Container mapContainer;
    private Container left;
    private Container right;
    private Label map;
    private MapComponent mapComponent;
    private Node playerMarker;
    private VersionedReference<Vec3d> posRef;
    private VersionedReference<Quatd> orientRef;

    public Container getMap() { 
        return mapContainer; 
    }
    
    @Override
    protected void initialize(Application app) {
 
        // Requires ConnectionState and FarTerrainState to be attached before this state
        // initializes, otherwise getState throws.
        this.ed = getState(ConnectionState.class, true).getEntityData();
 
        // Create the window and content
        this.mapContainer = new Container(new BorderLayout());
        this.left = mapContainer.addChild(new Container(), BorderLayout.Position.West);
        this.right = mapContainer.addChild(new Container(), BorderLayout.Position.East);
        
        Texture map = getState(FarTerrainState.class, true).getFarTerrainTexture();
        Texture fluid = getState(FarTerrainState.class, true).getFarFluidTexture();
                
        this.map = mapContainer.addChild(new Label(""), BorderLayout.Position.Center);
        Texture mapBackground = app.getAssetManager().loadTexture( "Textures/sand.jpg" );
        this.map.setBackground(new QuadBackgroundComponent(mapBackground));

        // We will squish and stretch the map to whatever space we've got                        
        this.mapComponent = new MapComponent(app.getAssetManager(), map, fluid);        
        // The map component is the label's icon, so the label's layout drives its reshape and
        // square size.
        this.map.setIcon(mapComponent);        
                
        this.map.setPreferredSize(new Vector3f(512, 512, 1));
        
        // Set up the world name text
        AccountSession account = getState(ConnectionState.class, true).getService(AccountSession.class);
        EntityId worldEntity = account.getWorldEntity();
        // name is used without a null check, so the world entity must already carry a Name
        // component here.
        Name name = ed.getComponent(worldEntity, Name.class);

        this.left.addChild(new Label("TBD"));        
        this.right.addChild(new Label("World:" + name.getName()));
        
        
        // Needs AvatarState present; without the required flag a missing state gives null and the
        // calls below fail.
        this.posRef = getState(AvatarState.class).createPositionReference();
        this.orientRef = getState(AvatarState.class).createOrientationReference();
        
        // Create the player marker, which could be several things.
        playerMarker = new Node();
        
        // For now it is an arrow
        Quad quad = new Quad(64, 64);
        Geometry geom = new Geometry("marker", quad);
        // 64 scaled by 0.15 gives a marker about 9.6 units wide.
        geom.setLocalScale(0.15f);
        
        Texture t = app.getAssetManager().loadTexture("Interface/arrow-right.png");        
        geom.setMaterial(GuiGlobals.getInstance().createMaterial(t, false).getMaterial());
        geom.getMaterial().getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        geom.getMaterial().setColor("Color", new ColorRGBA(0.75f, 0.1f, 0.1f, 0.75f));        
        // Centers the quad on its parent so rotation turns the arrow about its middle.
        geom.center();
        
        playerMarker.attachChild(geom);
        
        // Placeholder position until updatePlayerMarker runs with a sized map; z of 10 keeps it
        // above the map.
        playerMarker.setLocalTranslation(100, -100, 10);
        
        this.map.attachChild(playerMarker);
    }
    
    @Override       
    protected void cleanup( Application app ) {
    }
    
    @Override       
    protected void onEnable() {
        log.info("onEnable()");
    }
    
    @Override       
    protected void onDisable() {
        log.info("onDisable()");
    }

    @Override
    public void update( float tpf ) {
    
        // Each reference is polled independently, so only changed position or orientation causes
        // work.
        if( orientRef.update() ) {
            updatePlayerMarker();
        }
        if( posRef.update() ) {
            updateTextureOffset(posRef.get());
        }
    }
    
    protected void updateTextureOffset( Vec3d pos ) {
                 
        // Need to adjust the map offset 
        TileId tile = TileId.fromWorld( pos.x, pos.z );
        Vec3d offset = pos.subtract(tile.getWorld(null).toVec3d());
        // Offset within the current tile as a fraction of 16384 world units. Example: 8192 units
        // into the tile gives 0.5.
        double x = offset.x/16384;
        double z = offset.z/16384;
 
        // Shift the map by 1/32 in each direction
        x -= 1/32.0;
        z -= 1/32.0;
        mapComponent.setTextureOffset( x, z );                
    }
    
    protected void updatePlayerMarker() {

        Vector3f size = map.getSize();
        if( size.y > 0 ) {     
            // Otherwise, it hasn't been sized yet so we just wait till 
            // next frame hoping it gets size this frame
            float center = size.y * 0.5f;
            // GUI y runs downward, so the center of the square map is at (h/2, -h/2).
            playerMarker.setLocalTranslation(center, -center, 10);
        }        
        
        Quatd orient = orientRef.get();
        
        // The direction the player is facing in X/Z
        // For a 2D map view this would normally be the Y axis but
        // since our y axis is up we'll use +Z as north.  Positive rotations
        // will be CCW around z.
        Vec3d dir = orient.mult(Vec3d.UNIT_Z);

        // Angle in radians
        double rads = Math.atan2(-dir.z, dir.x);
        
        playerMarker.setLocalRotation(new Quaternion().fromAngles(0, 0, (float)rads));        
    }    
}
