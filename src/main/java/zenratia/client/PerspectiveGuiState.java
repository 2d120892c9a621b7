package zenratia.client;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.OpaqueComparator;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.LayerComparator;
import com.simsilica.lemur.event.BasePickState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A GUI space that provides a perspective view of the GUI along
 *  with a glass plane for containing GUI elements.  Children
 *  of the root should be rooted on the "zero plane" so that scaling,
 *  for example, remains true to a 1-pixel==1-pixel representational
 *  ratio.
 *
 */
public class PerspectiveGuiState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(PerspectiveGuiState.class);
    
    private Node previousGuiNode;
 
    private Camera guiCam; 
    
    // Actually to match the Lemur GUI perspective we should just mirror
    // what they've set up.  This is fine for starters.
    private float fov = 45;
    /**
     * nearPlane must stay below neutralPlane, or the zero plane placed between them would be
     * clipped.
     */
    private float nearPlane = 1;
    private float farPlane = 2000;
 
    private ViewPort viewport;

    // How glass plane pointing effects will get in here... since it's not
    // normal Lemur containers.  IE: buttons in a HelpState or 3D inventory.
    // Just another gui viewport.
    private ViewPort guiViewPort;
 
    private Node root;

    private DirectionalLight light;
    private AmbientLight ambient;
    
    private float neutralPlane;
    private Node perspectiveRoot;
    
    private Node glassRoot = new Node("Glass Plane");
 
    public PerspectiveGuiState() {
    }
    
    public PerspectiveGuiState( String id ) {
        super(id);
    }
 
    public Node getRoot() {
        return perspectiveRoot;
    }
    
    public Node getGlassRoot() {
        return glassRoot;
    }
    
    public Camera getGuiCamera() {
        return guiCam;
    }

    public DirectionalLight getGuiSun() {
        return light;
    }

    public AmbientLight getGuiAmbient() {
        return ambient;
    }
    
    protected void resetProjection() {
        // Integer width and height are cast to float first so the aspect ratio keeps its fraction.
        float aspect = (float)guiCam.getWidth() / (float)guiCam.getHeight();
        guiCam.setFrustumPerspective( fov, aspect, nearPlane, farPlane );    
        // Rotating PI about Y turns the camera to look down negative Z toward the root at z=0.
        guiCam.setRotation( new Quaternion()
                                .fromAngles(0, FastMath.PI, 0) );
        
        // To get "perfect" 2D visuals we want the neutral z plane to match the
        // number of pixels wide the view is.  We can get that last
        // bit automatically from the projection matrix...        
        float m11 = guiCam.getViewProjectionMatrix().m11;
        // At the distance where height/2 equals m11 times half-height in projection terms, one
        // world unit matches one pixel; e.g. fov 45 and height 720 give about 869.
        float z = m11 * guiCam.getHeight() * 0.5f;
        neutralPlane = z;
        
        log.info( "Setting z to:" + z );
        guiCam.setLocation( new Vector3f(0, 0, z) );
        
        // Shifts the root so world (0,0) is the screen's bottom-left corner, since the camera is
        // centered on the origin.
        root.setLocalTranslation( -guiCam.getWidth() / 2, -guiCam.getHeight() / 2, 0 );
    }
    
    protected void resetCameraSize() {
        root.setLocalTranslation( -guiCam.getWidth() / 2, -guiCam.getHeight() / 2, 0 );
    }
 
    protected void initialize( Application app ) {
        
        root = new Node("Perspective GUI root");
        root.setCullHint(Spatial.CullHint.Never);
 
        Camera appCam = app.getCamera();

        // Make a camera matching the app... but we'll reset its projection
        this.guiCam = new Camera( appCam.getWidth(), appCam.getHeight() );
        resetProjection();
 
        // The viewport is the simplest case... if we wanted a scene-rendered
        // background we could use a regular ViewPort.  With a PostView
        // we can decide how much it gets cleared.  Currently, Lemur uses
        // post views and so will we.
        viewport = app.getRenderManager().createPostView("Perspective GUI ViewPort", guiCam);
        // Follows the current enabled state because initialize can run while this state is
        // disabled.
        viewport.setEnabled( isEnabled() );
        // Depth and stencil are cleared but color is not, so this view draws over what was already
        // rendered.
        viewport.setClearFlags(false, true, true);
        viewport.attachScene(root);

        // Create the viewport for the glass plane.
        Camera glassCam = new Camera( appCam.getWidth(), appCam.getHeight() );        
        guiViewPort = app.getRenderManager().createPostView("Glass Plane", glassCam);
        guiViewPort.setClearFlags(false, false, false);
        guiViewPort.attachScene(glassRoot);
        
        glassRoot.setQueueBucket(RenderQueue.Bucket.Gui);
        glassRoot.setCullHint(Spatial.CullHint.Never);    
        
        GuiGlobals.getInstance().setupGuiComparators(viewport);
        
        // The glass view is added first; the pick state may depend on this order when both roots
        // overlap.
        getState( BasePickState.class ).addCollisionRoot(guiViewPort, "gui");
        getState( BasePickState.class ).addCollisionRoot(viewport, "scene");
        
        RenderQueue rq = viewport.getQueue();
        // Transparent geometry is sorted by Lemur layer first, with opaque order as a fallback.
        rq.setGeometryComparator(RenderQueue.Bucket.Transparent, new LayerComparator( new OpaqueComparator(), -1 )); 


        // Not sure if this stuff is really necessary    
        light = new DirectionalLight() {
                @Override
                public void setColor( ColorRGBA color ) {
                    // Overridden to keep the given color object directly instead of copying it.
                    this.color = color;
                }
            };  
        light.setDirection( new Vector3f(1, -0.5f, -1.5f).normalizeLocal() );
        root.addLight(light);
        
        ambient = new AmbientLight();
        ambient.setColor(ColorRGBA.Gray);
        root.addLight(ambient);

        perspectiveRoot = new Node( "Zero Plane" );

        // Scale the "zero plane" such that it matches pixels.
        // One corner will be (0,0)... since the camera is centered 
        // over the center of the screen.        
        
        // Set a z=5 and compute the scaling and such.        
        int width = glassCam.getWidth();
        int height = glassCam.getHeight();
        float nearDist = 5;
        // A plane nearer the camera by nearDist is scaled by nearDist/neutralPlane so it still
        // maps one unit to one pixel; e.g. 5/869 is about 0.0058.
        float nearScale = nearDist / neutralPlane;
        perspectiveRoot.setLocalScale(nearScale);
        perspectiveRoot.setLocalTranslation(width/2, height/2, neutralPlane - nearDist);
        // Moves the scaled plane so its origin lines up with the screen's bottom-left corner
        // again.
        perspectiveRoot.move( -nearScale * width/2, -nearScale * height/2, 0 );
        
        // Hookup the perspective root so that it is included
        // in the scene graph.  Apparently, scales are applied in a parent's
        // translation but not its own.
        root.attachChild(perspectiveRoot);

        // Some initial logic/update cycles
        root.updateLogicalState(1);
        root.updateGeometricState();

        // The same for all of the glass viewport stuff
        glassRoot.updateLogicalState(1);
        glassRoot.updateGeometricState();
    }

    protected void cleanup( Application app ) {
    }

    protected void onEnable() {
        viewport.setEnabled(true);
        guiViewPort.setEnabled(true);
        previousGuiNode = GuiGlobals.getInstance().getPopupState().getGuiNode();
    }

    protected void onDisable() {
        // Abandon our root node so this state can be
        // enabled again
        viewport.setEnabled(false);
        guiViewPort.setEnabled(false);
        
        // I'm not sure why these were here before.  Maybe there is a case where
        // we need one cycle to remove them from the scene.
        root.updateGeometricState();
        glassRoot.updateGeometricState();
    }
    
 
    public void update( float tpf ) {
        // Update the root
        root.updateLogicalState(tpf);
        glassRoot.updateLogicalState(tpf);
    }
    
    public void render( RenderManager rm ) {
        // Geometric state is refreshed in render so logic changes made during update are applied
        // before drawing.
        root.updateGeometricState();
        glassRoot.updateGeometricState();
    }

}
