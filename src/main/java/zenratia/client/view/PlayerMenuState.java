package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.app.state.AppState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.simsilica.lemur.Axis;
import com.simsilica.lemur.Container;
import com.simsilica.lemur.FillMode;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.TabbedPanel;
import com.simsilica.lemur.component.SpringGridLayout;
import com.simsilica.lemur.style.ElementId;
import com.simsilica.state.CompositeAppState;

import zenratia.client.GuiState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Shows a simple part-based menu for player
 *  interaction.  This lets the player see maps,
 *  use outfitters and somesuch.  
 *  
 *  This allows for simple visual interactions
 *  with various world state that is not easy to 
 *  use class shortcut commands for.
 */
public class PlayerMenuState extends CompositeAppState {

    static Logger log = LoggerFactory.getLogger(PlayerMenuState.class);
 
    // The main applet node of our panel
    private Container window;
    private TabbedPanel tabs;
 
    public PlayerMenuState(  ) {
        // MapViewState is a child, so its lifecycle follows this composite state.
        super(new AppState[] { new MapViewState() });
        
        // Need to start disabled
        setEnabled(false);
    }
    
    public void toggleEnabled() {
        setEnabled( !isEnabled() );
    }
    
    @Override
    protected void initialize( Application app ) {
 
        MapViewState mapView = getChild(MapViewState.class);
        // The child shares the menu's current enabled state.
        mapView.setEnabled(isEnabled());
        
        // Create the window and content
        this.window = new Container(new SpringGridLayout(Axis.Y, Axis.X, 
                                                         FillMode.Last, FillMode.Even));
        window.setLocalScale(1.5f);
        
        window.addChild(new Label("Player Menu", new ElementId("window.title")));
        this.tabs = window.addChild(new TabbedPanel());
        tabs.addTab("Character", new Label("TBD"));
        tabs.addTab("Journal", new Label("TBD"));
        // getMap is valid only after the child's initialize, which must therefore run before this
        // one.
        tabs.addTab("Map", mapView.getMap());
        // Selects the last tab added, which is Map.
        tabs.setSelectedTab(tabs.getTabs().get(tabs.getTabs().size()-1));
        
        // Account for the window's 1.5 scale
        float width = app.getCamera().getWidth() / 1.5f;
        float height = app.getCamera().getHeight() / 1.5f;
        
        // Leave a 10% margin 
        width *= 0.9f;
        height *= 0.9f;
        
        Vector3f pref = window.getPreferredSize();
        // Depth is kept at least 10.
        window.setPreferredSize(new Vector3f(width, height, Math.max(pref.z, 10)));
    }
 
    @Override       
    protected void cleanup( Application app ) {    
    }
    
    @Override       
    protected void onEnable() {
        super.onEnable();
        // Deferred to the next update so the window has been laid out before it is centered and
        // shown.
        getApplication().enqueue(()->{ 
            getState(GuiState.class).center( window );
            GuiGlobals.getInstance().getPopupState().showModalPopup( window, new ColorRGBA(0, 0, 0, 0.75f) );        
        });
    } 
 
    @Override
    public void update( float tpf ) {
    }
   
    @Override       
    protected void onDisable() {
        super.onDisable();
        // Removing the window from its parent is what takes down the modal popup.
        window.removeFromParent();
    }
}
