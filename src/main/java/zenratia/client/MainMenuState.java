/*
 * Builds and shows the main menu window and a help panel, and routes each menu button to one of
 * this state's methods. The buttons call those methods by name through Lemur's CallMethodAction.
 * Single player hands off to the world list child with a callback, and that callback starts the
 * game through NetworkState and disables the menu. activeChild records which submenu was opened
 * last, so update can give focus back to the menu once that submenu disables itself. Enabling
 * attaches and positions the UI, and the first enable also queues a one-off warning popup.
 */
package zenratia.client;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.simsilica.lemur.Action;
import com.simsilica.lemur.ActionButton;
import com.simsilica.lemur.CallMethodAction;
import com.simsilica.lemur.Command;
import com.simsilica.lemur.Container;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.Insets3f;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.OptionPanelState;
import com.simsilica.lemur.component.IconComponent;
import com.simsilica.state.CompositeAppState;

import zenratia.client.net.NetworkState;
import zenratia.world.WorldManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Manages the main menu and any submenus that might be applicable.
 *
 */
public class MainMenuState extends CompositeAppState {
 
    static Logger log = LoggerFactory.getLogger( MainMenuState.class );
    
    /**
     * Fetched in initialize; it holds the saved "lastGame" entry that decides whether a continue
     * option appears.
     */
    private ConfigurationState config;
    
    private Container mainWindow;
    private Label help;
 
    /**
     * The submenu opened last, or null; update() clears it after handing focus back to mainWindow.
     */
    private BaseAppState activeChild = null;
    
    /**
     * Null when the configuration has no saved last game, which also leaves the continue button
     * out of the menu.
     */
    private GameInfo lastGame = null;
    /**
     * Keeps the warning popup to the first onEnable only; later re-enables after a game ends skip
     * it.
     */
    private boolean firstTime = true;    
        
    public MainMenuState() {
 
        // Create all of our child states... they will be attached and
        // detached as needed.
        addChild( new WorldListState(), false );
        addChild( new CreateWorldState(), false );
    }

 
    /**
     * Requires an OptionPanelState to be attached, because getState is called here without a
     * fallback; no extra actions are passed to the panel.
     */
    public void messagePopup( String title, String message ) {
        OptionPanelState options = getState(OptionPanelState.class);
        options.show(title,message, new Action[0]);
    }

    protected void singlePlayer() {
        log.info("singlePlayer()");
 
        // Enabling the world list game state will
        // show a selection of worlds.  Once the user
        // selects a world the given command will be
        // called with that world.  That command
        // will then switch on the network state for
        // single player, etc.. and switch dynamically over
        // the current game.   
        WorldListState state = getChild( WorldListState.class );
        // This must be set before the world list opens, so that its later disabling can be noticed
        // in update().
        activeChild = state;
        // The command runs only once the player has chosen or created a world, so the game starts
        // on the callback, not here.
        state.selectWorld( "Single Player", new Command<WorldManager>() {
                        public void execute( WorldManager world ) {
                            MainMenuState.this.startSinglePlayer(world);
                        }
                    } );
    }
    
    protected void joinMultiplayer() {
        log.info("joinMultiplayer()");
        messagePopup("Notification", "Feature not yet implemented.");
    }

    protected void hostMultiplayer() {
        log.info("hostMultiplayer()");
        messagePopup("Notification", "Feature not yet implemented.");
    }

    protected void startSinglePlayer( WorldManager world ) {
        log.info("startSinglePlayer(" + world + ")");        
        // A null game info means a fresh start in the chosen world, unlike continueSinglePlayer,
        // which passes the saved one.
        getState( NetworkState.class ).startSinglePlayer(world, null);
        // Disabling runs onDisable, which takes the menu and help text off the GUI root while the
        // game runs.
        setEnabled(false);
    }

    protected void continueSinglePlayer() {
        log.info("continueSinglePlayer():" + lastGame);
        // The continue button is only added when lastGame is non-null, but this guard still makes
        // a direct call harmless.
        if( lastGame == null ) {
            return;
        }
        // The world is reloaded from the directory stored in the saved game info, and that info is
        // then handed on so the session resumes.
        WorldManager world 
                = getState(WorldListState.class).loadWorld( lastGame.worldDir );
        log.info("world:" + world);            
        getState( NetworkState.class ).startSinglePlayer(world, lastGame);
        setEnabled(false);
    }

    protected void settings() {
        log.info("settings()");
        GameSettingsState state = getState( GameSettingsState.class );
        // GameSettingsState is looked up in the state manager rather than among this composite's
        // children, but it is tracked the same way for focus return.
        activeChild = state;
        state.setEnabled(true);
    }

    @Override
    protected void initialize( Application app ) {
    
        // The true flag makes the lookup fail at once if no ConfigurationState is attached,
        // instead of returning null.
        config = getState( ConfigurationState.class, true );
        lastGame = config.getGameInfo("lastGame");
        
        // Build the main menu UI
        mainWindow = new Container();
        mainWindow.setLocalScale( 1.5f );

        Label title = mainWindow.addChild( new Label("") );
        title.setIcon( new IconComponent("Interface/zenratia-title-smaller.png") );
        // The title image is shrunk by two thirds, and its preferred size gets the same factor, so
        // a 300 wide icon is laid out as 200.
        title.setLocalScale( (float)2/3 );
        Vector3f pref = title.getPreferredSize();
        pref = pref.mult( (float)2/3 );
        title.setPreferredSize(pref);
        // The extra top inset leaves space above the title image.
        title.setInsets( new Insets3f(40, 10, 0, 10) );
        
        Container menu = mainWindow.addChild( new Container() );
        // This option is only offered when a previous game was recorded in the configuration.
        if( lastGame != null ) {
            menu.addChild( new ActionButton( new CallMethodAction( "Continue Last World...", this,
                                                                       "continueSinglePlayer" ) ) );        
        }
        // CallMethodAction finds the target method by its name string, so renaming one of these
        // protected methods quietly breaks its button.
        menu.addChild( new ActionButton( new CallMethodAction( this, "singlePlayer" ) ) );
        menu.addChild( new ActionButton( new CallMethodAction( this, "joinMultiplayer" ) ) );
        menu.addChild( new ActionButton( new CallMethodAction( this, "hostMultiplayer" ) ) );
        menu.addChild( new ActionButton( new CallMethodAction( this, "settings" ) ) );
        // Exit sits in the outer window, not in the menu container, so its own insets set it apart
        // from the other buttons; it calls stop on the application itself.
        ActionButton exit = mainWindow.addChild( new ActionButton( new CallMethodAction( "Exit Game", 
                                                                                 app, 
                                                                                 "stop" ) ) );
        exit.setInsets( new Insets3f(10, 10, 10, 10) );
        
        // Build help text here.  For now... let's just
        // stuff something in here to get started.
        help = new Label( "To start a new game:\n"
                         + "1) Select 'Single Player...'\n"
                         + "2) Click 'Create New World'\n"
                         + "3) Enter a name and a numeric seed.\n"
                         + "4) Optionally click 'Preview'\n"
                         + "5) Click 'Generate'\n"
                         + "6) Click 'Create Character'\n"
                         + "7) Fill in the info and click 'Create'\n"
                         + "8) Select the character and press 'Play'" );
    }
 
    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
        Node gui = getState( GuiState.class, true ).getGuiRoot();
        gui.attachChild( mainWindow );

        // Focus goes to the menu so it responds to input right after being shown.
        GuiGlobals.getInstance().requestFocus( mainWindow );
       
        gui.attachChild( help );
        
        // Make sure we're positioned correctly
        resetPosition();

        // The popup is enqueued so it shows on a later update pass, once this enable has finished.
        if( firstTime ) {
            firstTime = false;
            
            // Show a little warning
            getApplication().enqueue(new Runnable() {
                                         @Override
                                         public void run() {
                                             messagePopup("Warning: Engine Test Build",
                                                          "WARNING: This is a test build and not a fully functional game.\n\n"
                                                        + "While the world data format is pretty stable, there are not yet any\n"
                                                        + "guarantees that the things you build will be compatible with the\n"
                                                        + "next version of the engine.\n\n"
                                                        + "Also, the world fractal will definitely change in a future version\n"
                                                        + "and make current terrain no longer 'fit' even if the data format\n"
                                                        + "doesn't change.\n\n"
                                                        + "Build cool things but remember that they may be locked to this engine version." );
                                         }
                                     });
        }
    }
 
    
    @Override
    public void update( float tpf ) {
    
        // If activeChild was enabled but is no longer, then
        // we assume we can give focus to the main menu.
        // This is a VERY loose coupling.
        // This is a bit fragile in that someone must be tracking the
        // active child.
        if( activeChild != null && !activeChild.isEnabled() ) {
            // The menu gets focus back only once the tracked submenu has been disabled, and
            // clearing activeChild keeps this from repeating every frame.
            GuiGlobals.getInstance().requestFocus( mainWindow );
            activeChild = null;
        }
    }
        
    @Override
    protected void onDisable() {    
        // Both elements are detached here but kept, so onEnable can attach the same instances
        // again.
        mainWindow.removeFromParent();
        help.removeFromParent();
    }

    protected void resetPosition() {
        Vector2f screen = getState( GuiState.class, true ).getGuiSize();
        
        // Position the menu on the left somewhere near the bottom
        Vector3f pref = mainWindow.getPreferredSize().clone().mult( mainWindow.getLocalScale().x );
        // The preferred size is scaled by the window's 1.5 local scale and then by 1.5 again, so
        // 2.25 times in all.
        pref.multLocal( 1.5f );

        // For example, with a 720 high screen and a 300 high preferred size (675 after scaling), y
        // is 432 + 337.5 = 769.5, which anchors the window's top edge.
        float y = screen.y * 0.6f + pref.y * 0.5f;
        mainWindow.setLocalTranslation( 100, y, 0 );
        
        // Position the help text up in the top right
        help.setLocalScale( 1.5f );        
        pref = help.getPreferredSize();
        pref.multLocal( 1.5f );
        // The right edge of the help text sits 10 pixels in from the screen edge; for example, a
        // 1280 wide screen and a 300 wide label (450 scaled) give x = 820.
        help.setLocalTranslation( screen.x - pref.x - 10, screen.y - 10, 0 );
    }

}
