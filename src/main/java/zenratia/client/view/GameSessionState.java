/*
 * Groups the client app states for one server game session. The constructor adds the core
 * movement, camera, world time, lighting, sky and blackboard states. initialize attaches the view,
 * terrain, menu and debug children, sets up camera, fog and lighting, loads the material set and
 * the two geometry factories, and builds the UI state machine. onEnable starts that machine in the
 * In Game state. The machine enables one menu state at a time and turns movement and activation
 * input off while a menu is open. Key functions reach the machine through named delegate methods.
 */
package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.app.state.AppState;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.simsilica.es.EntityData;
import com.simsilica.ethereal.TimeSource;
import com.simsilica.fsm.StateMachine;
import com.simsilica.fx.LightingState;
import com.simsilica.fx.sky.SkySettingsState;
import com.simsilica.fx.sky.SkyState;
import com.simsilica.input.MovementState;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.input.InputMapper;
import com.simsilica.mblock.config.MaterialRegistry;
import com.simsilica.mblock.geom.GeometryFactory;
import com.simsilica.mworld.World;
import com.simsilica.mworld.view.FarTerrainState;
import com.simsilica.mworld.view.FogSettings;
import com.simsilica.mworld.view.PointCloudState;
import com.simsilica.mworld.view.TerrainState;
import com.simsilica.mworld.view.TreeState;
import com.simsilica.state.BlackboardState;
import com.simsilica.state.CameraState;
import com.simsilica.state.CompositeAppState;

import java.io.InputStream;
import java.util.Map;

import zenratia.client.GameSettingsState;
import zenratia.client.MainGameFunctions;
import zenratia.client.net.ConnectionState;
import zenratia.client.net.HostedGameState;
import zenratia.client.ui.ContainerViewState;
import zenratia.net.GameSession;
import zenratia.net.GameSessionListener;
import zenratia.net.client.GameSessionClientService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main app state for everything controlled by the server
 * as part of a single GameSession.
 *
 */
public class GameSessionState extends CompositeAppState {

   static Logger log = LoggerFactory.getLogger( GameSessionState.class );

   /**
    * Set in initialize from the connection, so the listener methods must not be called before
    * then.
    */
   private GameSessionClientService session;
   /**
    * Loaded from the /materials.mset resource and shared by both geometry factories.
    */
   private Map<String, Material> materials;
   /**
    * The two factories are built over the same material map and differ only in their boolean first
    * argument.
    */
   private GeometryFactory geomFactory;
   private GeometryFactory modelGeomFactory;
   
   // Refactor to something other than CompositeAppState
   private StateMachine<String,String> uiFsm;
   
   /**
    * Transition names passed to trigger; each opener returns to In Game when it is fired again
    * from its own state.
    */
   public static final String T_EXIT = "exit";
   public static final String T_RETURN_TO_GAME = "returnToGame";
   public static final String T_OPEN_GAME_MENU = "openGameMenu";
   public static final String T_OPEN_PLAYER_BOOK = "openPlayerBook";
   public static final String T_OPEN_CONTAINER_VIEW = "openContainerView";
   public static final String T_OPEN_SETTINGS_MENU = "openSettingsMenu";
   public static final String T_SELECT_TYPE = "selectType";
   public static final String T_OPEN_HELP = "openHelp";
   

   /**
    * State names for the UI machine; STATE_IN_GAME is also the input mapper group activated while
    * enabled.
    */
   public static final String STATE_IN_GAME = "In Game";
   public static final String STATE_GAME_MENU = "Game Menu";
   public static final String STATE_PLAYER_BOOK = "Player Book";
   public static final String STATE_CONTAINER_VIEW = "Container View";
   public static final String STATE_SETTINGS = "Settings";
   public static final String STATE_SELECT_TYPE = "Select Type";
   public static final String STATE_HELP = "Help";


   public GameSessionState() {
      // Adding these states in the ctor lets us get them without
      // having to specify a true to getState().
      super( new MovementState(), new CameraState(), 
             new WorldTimeState(), new LightingState(),
             new SkyState(true), new SkySettingsState(),
             new BlackboardState() );         
   }

   public GameSession getGameSession() {
      return session;
   }

   public Map<String, Material> getMaterials() {
      return materials;
   }

   public GeometryFactory getGeometryFactory() {
      return geomFactory;
   }

   public GeometryFactory getModelGeometryFactory() {
      return modelGeomFactory;
   }
   
   /**
    * These three look up ConnectionState on every call and fail if it is not attached.
    */
   public World getWorld() {
      return getState(ConnectionState.class, true).getService(World.class);
   }
   
   public EntityData getEntityData() {
      return getState(ConnectionState.class, true).getEntityData();
   }
   
   public TimeSource getTimeSource() {
      return getState(ConnectionState.class, true).getRemoteTimeSource();
   }

   public void addGameSessionListener( GameSessionListener l ) {       
      session.addGameSessionListener(l);
   }

   public void removeGameSessionListener( GameSessionListener l ) {
      session.removeGameSessionListener(l);
   }

   /**
    * Stops the whole application, not just this session.
    */
   public void exit() {
      log.info( "exit()" );
      getApplication().stop();
   }
      
   @Override
   protected void initialize( Application app ) {
   
      // Seed the blackboard with some settings
      getState(BlackboardState.class).set(World.class, getWorld());
      // Fog distance 512 * 6 = 3072, which the tree and point cloud clip distances below reuse.
      FogSettings fogSettings = new FogSettings();
      getState(BlackboardState.class).set(FogSettings.class, fogSettings);
      fogSettings.setFogColor(new ColorRGBA(0.7f, 0.7f, 0.9f, 1));
      fogSettings.setFogDistance(512 * 6);
      
      // Children must be added before the getChild calls below can find them.
      addChild(new AvatarState());
      addChild(new ActivationInputState());
      addChild(new WorldViewState());
      addChild(new ModelViewState());      
      addChild(new CharacterAnimationState());  
      addChild(new TerrainState());
      addChild(new FarTerrainState());
      addChild(new TreeState());
      addChild(new PointCloudState(true).workerPoolId("backgroundWorkers"), true);
      addChild(new HudStatsState(), true);
      addChild(new InGameMenuState(), true);
      addChild(new PlayerMenuState(), true);
      addChild(new BlockTypeSelectionState(), true);
      addChild(new ShellState());
      addChild(new HelpMenuState(), true);
      addChild(new ContainerViewState(), true);
      
      // The far plane of 8000 reaches beyond the fog distance of 3072.
      getState(CameraState.class).setFieldOfView(60);
      getState(CameraState.class).setNear(0.1f);
      getState(CameraState.class).setFar(8000f);
      getState(MovementState.class).setWalkSpeed(1);
      getState(MovementState.class).setRunSpeed(2);
      
      getChild(TerrainState.class).setMaterialFactory(TerrainMaterials.terrainMaterial(app));
      getChild(FarTerrainState.class).setMaterialFactory(TerrainMaterials.farTerrainMaterial(app));
      getChild(TreeState.class).setMaterialFactory(TerrainMaterials.treeBillboardMaterial(app));
      getChild(PointCloudState.class).setMaterialFactory(TerrainMaterials.pointCloudMaterial(app));
      
      // Set the clip distances to match the fog distance.
      getChild(TreeState.class).setClipDistance(512 * 6);
      // Trees and point clouds stop at 3072, where the fog hides them.
      getChild(PointCloudState.class).setClipDistance(512 * 6);
      
      LightingState lighting = getChild(LightingState.class);
      lighting.setSunColor(new ColorRGBA(1.2f, 1.2f, 1.1f, 1));
      lighting.setTimeOfDay(0.16f);
      
      // The session service is read only after the children are attached.
      session = getState(ConnectionState.class, true).getService(GameSessionClientService.class);
      
      // Debugger related state
      HostedGameState host = getState(HostedGameState.class);
      // A physics debug view is added only when a HostedGameState is attached.
      if( host != null ) {      
         addChild(new PhysicsDebugState(host), true);
      }
      
      // A missing resource throws here, and the catch below wraps it again as a load error with
      // the first exception as its cause.
      try {
         InputStream in = getClass().getResourceAsStream("/materials.mset");
         if( in == null ) {
            throw new RuntimeException("Resource /materials.mset not found");
         }
         materials = MaterialRegistry.loadCompiledMaterials(app.getAssetManager(), in);
      } catch( Exception e ) {
         throw new RuntimeException( "Error loading /materials.mset", e );
      }

      // Both factories need the loaded materials, so they are built after loading.
      geomFactory = new GeometryFactory(false, materials);
      modelGeomFactory = new GeometryFactory(true, materials);
      // The machine is built last, and it has to exist before onEnable calls start on it.
      this.configureUiStateMachine();
   }
   
   @Override
   protected void cleanup( Application app ) {
   }
   
   @Override
   protected void onEnable() {
      log.info( "onEnable()" );
      // Starting the machine enters In Game, whose onEnter enables movement and activation input.
      super.onEnable();
      uiFsm.start();
      
      // Open up the "in game" input groups
      InputMapper inputMapper = GuiGlobals.getInstance().getInputMapper();
      // Turns on the In Game input group, which onDisable turns off again.
      inputMapper.activateGroup(STATE_IN_GAME);
   }

   @Override
   protected void onDisable() {
      super.onDisable();
      InputMapper inputMapper = GuiGlobals.getInstance().getInputMapper();
      inputMapper.deactivateGroup(STATE_IN_GAME);
   }

   /**
    * Any transition name not defined on the current state or as a default goes to the machine
    * unchanged.
    */
   public void trigger(String transition) {
      uiFsm.trigger(transition);
   }
   
   /**
    * These openers are called by name through the input mapper delegates, so renaming one breaks
    * its delegate string below.
    */
   public void openGameMenu() {
      trigger(T_OPEN_GAME_MENU);
   }
   
   public void openPlayerMenu() {
      trigger(T_OPEN_PLAYER_BOOK);
   }
   
   public void openInventory() {    
      trigger(T_OPEN_CONTAINER_VIEW);
   }

   public void selectBlockType() {    
      trigger(T_SELECT_TYPE);
   }
   
   public void openHelp() {
      trigger(T_OPEN_HELP);
   }
   
   protected void configureUiStateMachine() {
      uiFsm = new StateMachine<>();
      
      StateMachine<String,String> fsm = uiFsm;
      
      // Default transitions apply from any state, so every menu key works from In Game.
      fsm.addDefaultTermination(T_EXIT);
      fsm.addDefaultTransition(T_RETURN_TO_GAME, STATE_IN_GAME);
      fsm.addDefaultTransition(T_OPEN_GAME_MENU, STATE_GAME_MENU);
      fsm.addDefaultTransition(T_OPEN_PLAYER_BOOK, STATE_PLAYER_BOOK);
      fsm.addDefaultTransition(T_OPEN_CONTAINER_VIEW, STATE_CONTAINER_VIEW);
      fsm.addDefaultTransition(T_OPEN_SETTINGS_MENU, STATE_SETTINGS);
      fsm.addDefaultTransition(T_SELECT_TYPE, STATE_SELECT_TYPE);
      fsm.addDefaultTransition(T_OPEN_HELP, STATE_HELP);
      
      fsm.setStart(STATE_IN_GAME);
      
      // State-specific transitions make each key a toggle; for example, the game menu key pressed
      // in Game Menu returns to In Game.
      fsm.getState(STATE_GAME_MENU).addTransition(T_OPEN_GAME_MENU, STATE_IN_GAME);
      fsm.getState(STATE_PLAYER_BOOK).addTransition(T_OPEN_PLAYER_BOOK, STATE_IN_GAME);
      fsm.getState(STATE_CONTAINER_VIEW).addTransition(T_OPEN_CONTAINER_VIEW, STATE_IN_GAME);
      // In Settings, the game menu key goes straight back to In Game, not to Game Menu.
      fsm.getState(STATE_SETTINGS).addTransition(T_OPEN_GAME_MENU, STATE_IN_GAME);
      fsm.getState(STATE_SELECT_TYPE).addTransition(T_SELECT_TYPE, STATE_IN_GAME);
      fsm.getState(STATE_HELP).addTransition(T_OPEN_HELP, STATE_IN_GAME);
            
      // Leaving In Game for any menu disables movement and activation input until the game is
      // entered again.
      fsm.getState(STATE_IN_GAME)
         .onEnter(()->{
            getState(MovementState.class).setEnabled(true);
            getState(ActivationInputState.class).setEnabled(true);
      }).onExit(()->{
            getState(MovementState.class).setEnabled(false);
            getState(ActivationInputState.class).setEnabled(false);
         });

      fsm.getState(STATE_GAME_MENU)
         .onEnter(()->{getState(InGameMenuState.class).setEnabled(true);})
         .onExit(()->{getState(InGameMenuState.class).setEnabled(false);});      

      fsm.getState(STATE_PLAYER_BOOK)
         .onEnter(()->{getState(PlayerMenuState.class).setEnabled(true);})
         .onExit(()->{getState(PlayerMenuState.class).setEnabled(false);});

      fsm.getState(STATE_CONTAINER_VIEW)
         .onEnter(()->{getState(ContainerViewState.class).setEnabled(true);})
         .onExit(()->{getState(ContainerViewState.class).setEnabled(false);});

      // The settings view is shown off-center during the game and set back to centered on exit.
      fsm.getState(STATE_SETTINGS)
         .onEnter(()->{
            getState(GameSettingsState.class).setCentered(false);
            getState(GameSettingsState.class).setEnabled(true);
         }).onExit(()->{
            getState(GameSettingsState.class).setEnabled(false);
            getState(GameSettingsState.class).setCentered(true);
         });

      fsm.getState(STATE_SELECT_TYPE)
         .onEnter(()->{getState(BlockTypeSelectionState.class).setEnabled(true);})
         .onExit(()->{getState(BlockTypeSelectionState.class).setEnabled(false);});

     fsm.getState(STATE_HELP)
         .onEnter(()->{getState(HelpMenuState.class).setEnabled(true);})
         .onExit(()->{getState(HelpMenuState.class).setEnabled(false);});

      // Delegates bind input functions to this state's methods by name.
      InputMapper inputMapper = GuiGlobals.getInstance().getInputMapper();

      inputMapper.addDelegate(MainGameFunctions.F_IN_GAME_MENU, this, "openGameMenu");
      inputMapper.addDelegate(MainGameFunctions.F_PLAYER_MENU, this, "openPlayerMenu");
      inputMapper.addDelegate(MainGameFunctions.F_INVENTORY, this, "openInventory");
      inputMapper.addDelegate(MainGameFunctions.F_PLAYER_EQUIPMENT, this, "selectBlockType");
      inputMapper.addDelegate(MainGameFunctions.F_IN_GAME_HELP, this, "openHelp");

   }
   
}
