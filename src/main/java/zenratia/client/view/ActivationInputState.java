/*
 * Turns mouse buttons and the mouse wheel, with or without a control key, into activation input,
 * shows a centered orb cursor on the GUI node, and keeps one manipulator aimed at whatever the
 * avatar's Holding component targets. initialize gathers the entity data, session and avatar and
 * builds the mappings and cursor; onEnable attaches the cursor, starts watching Holding and hooks
 * up the handler; onDisable undoes those steps. Primary presses and the wheel go to the current
 * manipulator, while secondary presses are sent straight to the session as commands. mainHand is
 * created only in onEnable, so update and onDisable rely on the state having been enabled first.
 */
package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.BaseAppState;
import com.jme3.input.KeyInput;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Quad;
import com.jme3.texture.Texture;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.WatchedEntity;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.input.AnalogFunctionListener;
import com.simsilica.lemur.input.Axis;
import com.simsilica.lemur.input.Button;
import com.simsilica.lemur.input.FunctionId;
import com.simsilica.lemur.input.InputMapper;
import com.simsilica.lemur.input.InputState;

import java.util.Objects;

import zenratia.client.net.ConnectionState;
import zenratia.client.net.TimeState;
import zenratia.es.Holding;
import zenratia.net.DefaultGameSessionListener;
import zenratia.net.GameSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Converts activation button inputs to "activate" actions on the
 *  appropriate entities.
 *  
 *  <p>Most of the heavy lifting is left to the DiggerManipulator.</p>
 */
public class ActivationInputState extends BaseAppState {
    
    static Logger log = LoggerFactory.getLogger(ActivationInputState.class);
    
    public static final String GROUP_ACTIVATION = "Activation";
    public static final FunctionId F_PRIMARY = new FunctionId(GROUP_ACTIVATION, "Primary");
    public static final FunctionId F_PRIMARY_ALT = new FunctionId(GROUP_ACTIVATION, "Primary Alt");
    public static final FunctionId F_SECONDARY = new FunctionId(GROUP_ACTIVATION, "Secondary"); 
    public static final FunctionId F_SECONDARY_ALT = new FunctionId(GROUP_ACTIVATION, "Secondary Alt"); 
    public static final FunctionId F_PRIMARY_SELECTOR = new FunctionId(GROUP_ACTIVATION, "Primary Sel."); 
    public static final FunctionId F_SECONDARY_SELECTOR = new FunctionId(GROUP_ACTIVATION, "Secondary Sel."); 
     
    private EntityData ed;
    private EntityId avatarId; 
    private GameSession session;
    
    private ActivationHandler activationHandler = new ActivationHandler();
    private SessionObserver sessionObserver = new SessionObserver();
    private TimeState time;
    
    // The cursor is a little orb
    private Node cursor;
    private Geometry cursorGeom;
    /**
     * Base cursor size in pixels before screen scaling; the quad is drawn a third larger than
     * this.
     */
    private int size = 24;
    private ColorRGBA cursorColor = new ColorRGBA( 1, 1, 1, 1 );
    
    private WatchedEntity mainHand;
    private Holding mainHolding;
    private ManipulatorType mainManipulator;
    
    public ActivationInputState() {
    }
    
    protected Node getGuiNode() {
        return ((SimpleApplication)getApplication()).getGuiNode();        
    }
    
    @Override
    protected void initialize( Application app ) {
        // Passing true makes each lookup fail at once if that state is not attached, rather than
        // leaving a null field for later use.
        this.ed = getState(ConnectionState.class, true).getEntityData();
        this.time = getState( TimeState.class, true );        
        GameSessionState sessionState = getState( GameSessionState.class, true );
        sessionState.addGameSessionListener(sessionObserver); 
        this.session = sessionState.getGameSession();
        this.avatarId = session.getAvatar();
        
        // Add our input functions 
        GuiGlobals globals = GuiGlobals.getInstance();
        InputMapper inputMapper = globals.getInputMapper();
        
        inputMapper.map( F_PRIMARY, Button.MOUSE_BUTTON1 );
        inputMapper.map( F_PRIMARY_ALT, Button.MOUSE_BUTTON2 );
        // Left and right control both map to the same secondary function, so either key works as
        // the modifier.
        inputMapper.map( F_SECONDARY, Button.MOUSE_BUTTON1, KeyInput.KEY_LCONTROL );
        inputMapper.map( F_SECONDARY, Button.MOUSE_BUTTON1, KeyInput.KEY_RCONTROL );
        inputMapper.map( F_SECONDARY_ALT, Button.MOUSE_BUTTON2, KeyInput.KEY_LCONTROL );
        inputMapper.map( F_SECONDARY_ALT, Button.MOUSE_BUTTON2, KeyInput.KEY_RCONTROL );
        inputMapper.map( F_PRIMARY_SELECTOR, Axis.MOUSE_WHEEL );
        inputMapper.map( F_SECONDARY_SELECTOR, Axis.MOUSE_WHEEL, KeyInput.KEY_LCONTROL );
        inputMapper.map( F_SECONDARY_SELECTOR, Axis.MOUSE_WHEEL, KeyInput.KEY_RCONTROL );
        
        // Create our pointer cursor.
        float quadSize = size * 4f / 3f;
        Quad quad = new Quad( quadSize, quadSize );
        Texture texture = globals.loadTexture( "Interface/glass-orb-dark-48.png", false, false );
        cursorGeom = new Geometry( "cursor", quad );
        Material mat = globals.createMaterial( texture, false ).getMaterial();
        mat.setColor( "Color", cursorColor );
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        cursorGeom.setMaterial( mat );               
        cursor = new Node( "cursor" );
        
        // Center the quad in the cursor node        
        cursorGeom.center();
        cursor.attachChild( cursorGeom ); 

        // Scale based on the screen height only.
        float scale = app.getCamera().getHeight() / 900f;
        cursor.setLocalScale( scale );        
    }
    
    @Override
    protected void cleanup( Application app ) {
        // Removes the listener added in initialize so the session stops calling into a state that
        // is gone.
        getState(GameSessionState.class).removeGameSessionListener(sessionObserver);
    }
    
    @Override
    protected void onEnable() {        
        // Show the cursor 
        resetCursorPosition();
        getGuiNode().attachChild( cursor );
        log.info( "cursor size:" + cursor.getWorldBound() 
                     + "  cursor scale:" + cursor.getWorldScale() );
        
        // Watch the avatar's Holding component
        mainHand = ed.watchEntity( avatarId, Holding.class ); 
        // Reads the current holding right away so the manipulator is correct before the first
        // update sees any change.
        setMainManipulator( mainHand.get(Holding.class) );        
        
        // Start listening for activation button events 
        InputMapper inputMapper = GuiGlobals.getInstance().getInputMapper();        
        inputMapper.activateGroup( GROUP_ACTIVATION );
        // The true flag makes the mapper pass the InputState to the named method, which is how the
        // handler tells press from release.
        inputMapper.addDelegate( F_PRIMARY, activationHandler, "setPrimary", true );
        inputMapper.addDelegate( F_PRIMARY_ALT, activationHandler, "setPrimaryAlt", true );
        inputMapper.addDelegate( F_SECONDARY, activationHandler, "setSecondary", true );
        inputMapper.addDelegate( F_SECONDARY_ALT, activationHandler, "setSecondaryAlt", true );
        // Both wheel functions reach the listener, but valueActive acts only on the primary one;
        // control plus wheel is ignored here.
        inputMapper.addAnalogListener( activationHandler, F_PRIMARY_SELECTOR, F_SECONDARY_SELECTOR );
    }
    
    @Override
    public void update( float tpf ) {
        // applyChanges reports whether the watched Holding changed since the last frame, so the
        // manipulator is rebuilt only on a change.
        if( mainHand.applyChanges() ) {
            setMainManipulator( mainHand.get(Holding.class) );            
        }
    }
    
    @Override
    protected void onDisable() {
        cursor.removeFromParent();
        // Releases the watch opened in onEnable; a later onEnable opens a fresh one.
        mainHand.release();
        
        // Stop listening for button events
        InputMapper inputMapper = GuiGlobals.getInstance().getInputMapper();
        inputMapper.deactivateGroup( GROUP_ACTIVATION );
        inputMapper.removeDelegate( F_PRIMARY, activationHandler, "setPrimary" );
        inputMapper.removeDelegate( F_PRIMARY_ALT, activationHandler, "setPrimaryAlt" );
        inputMapper.removeDelegate( F_SECONDARY, activationHandler, "setSecondary" );
        inputMapper.removeDelegate( F_SECONDARY_ALT, activationHandler, "setSecondaryAlt" );
        inputMapper.removeAnalogListener( activationHandler, F_PRIMARY_SELECTOR, F_SECONDARY_SELECTOR );
    }
    
    protected void setMainManipulator( Holding holding ) {    
        // Objects.equals treats two nulls as equal, so repeated empty holdings and an unchanged
        // holding both return without touching the current manipulator.
        if( Objects.equals(mainHolding, holding) ) {
            return;
        }
        
        // A new holding gets a new DiggerManipulator
        if( holding != null ) {
            log.info( "setMainManipulator(" + holding.toString(ed) + ")" );
        }
        if( mainManipulator != null ) {
            // The old manipulator's target is cleared before it is dropped so it stops acting on
            // the previous target.
            mainManipulator.setTarget(null);
        }
        mainHolding = holding;
        if( mainHolding == null ) {
            mainManipulator = null;
        } else {
            // Each new holding gets a new manipulator bound to the same session; nothing from the
            // previous one carries over.
            mainManipulator = new DiggerManipulator( session ) {
                @Override
                public void change( int delta ) {
                    // Change also adjusts the block rotation
                    BlockTypeSelectionState selector = ActivationInputState.this.getState(BlockTypeSelectionState.class);
                    selector.adjustRotation(delta);
                    super.change(delta);
                }
            };
            mainManipulator.setTarget( holding.getTarget() );
        }
    }   
        
    protected void resetCursorPosition() {
        // Set the position directly in the center of the screen
        int width = getApplication().getCamera().getWidth();
        int height = getApplication().getCamera().getHeight();
        
        // Half the camera size, so a 1920 by 1080 screen puts the cursor at 960, 540.
        cursor.setLocalTranslation( width * 0.5f, height * 0.5f, 0 );
    }
    
    private class SessionObserver extends DefaultGameSessionListener { 

        @Override
        public void setAvatar( EntityId avatar ) {
            log.info( "setAvatar(" + avatar + ")" );
        }
    }
    

    public class ActivationHandler implements AnalogFunctionListener {
        
        public void setPrimary( InputState state ) {
            // Only Positive counts as pressed; Off and Negative are both sent as a release.
            boolean pressed = state == InputState.Positive;
            // With nothing held, primary presses are dropped rather than sent anywhere.
            if( mainManipulator == null ) {
                return;
            }
            mainManipulator.activate(pressed);
        } 
        
        public void setPrimaryAlt( InputState state ) {
            boolean pressed = state == InputState.Positive;
            if( mainManipulator == null ) {
                return;
            }
            mainManipulator.altActivate(pressed);
        }
        
        public void setSecondary( InputState state ) {
            boolean pressed = state == InputState.Positive;
            // Secondary presses skip the manipulator and go to the session with the avatar id, so
            // they are sent even when nothing is held.
            session.executeCommand( "activateSecondary", avatarId, pressed );
        } 
        
        public void setSecondaryAlt( InputState state ) {
            boolean pressed = state == InputState.Positive;
            session.executeCommand( "activateSecondaryAlt", avatarId, pressed );
        }
        
        public void valueActive( FunctionId func, double value, double tpf ) {
            // The mouse wheel value is passed on as the change amount.
            if( func == F_PRIMARY_SELECTOR && mainManipulator != null ) {
                // The cast truncates toward zero, so a wheel value of 1.0 becomes 1, -1.0 becomes
                // -1, and a fractional value such as 0.5 becomes 0.
                mainManipulator.change((int)value);
            }
        }
    }
}
