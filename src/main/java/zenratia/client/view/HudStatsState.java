/*
 * Feeds live values into the right side of the debug HUD each frame and shows a yellow build
 * header near the top of the GUI. initialize creates one HUD entry for each value (position, tile,
 * seed, velocity, two clocks) plus three job-pool trackers, and takes a position reference from
 * AvatarState. update polls those references and the lighting and world-time states, rewriting an
 * entry only when its shown value would change. onEnable attaches the header and reads the world
 * seed from the connection's entity data, so the seed is refreshed on each enable.
 */
package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Node;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.fx.LightingState;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.core.VersionedHolder;
import com.simsilica.lemur.core.VersionedReference;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mworld.TileId;
import com.simsilica.state.DebugHudState;
import com.simsilica.thread.JobState;

import zenratia.SystemInfo;
import zenratia.client.GuiState;
import zenratia.client.net.ConnectionState;
import zenratia.net.AccountSession;
import zenratia.world.es.WorldSeed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Sets up some simple state stats for display on the debug panel.
 *
 */
public class HudStatsState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(HudStatsState.class);

    /**
     * Source of game time and of the world time string. It is fetched with the fail flag, so
     * initialize throws if the state is absent.
     */
    private WorldTimeState timeState;

    /**
     * Each holder is one debug HUD entry, and updateObject replaces the text that entry holds.
     */
    private VersionedHolder<String> posText;
    private VersionedHolder<String> tileText;
    private VersionedHolder<String> velText;
    private VersionedHolder<String> timeOfDayText;
    private VersionedHolder<String> gameTimeOfDayText;
    private VersionedHolder<String> worldSeed;

    /**
     * Position seen on the previous frame, used to measure the distance moved. It starts at the
     * origin, so the first frame can report a jump from there.
     */
    private Vec3d lastPos = new Vec3d();
    private VersionedReference<Vec3d> posRef;

    // Using 'JobsTracker' just to keep the presentation a little cleaner
    private JobsTracker regularJobs;
    private JobsTracker priorityJobs;
    private JobsTracker backgroundJobs;

    /**
     * lastAverageVelocity is the value last written to the HUD. averageVelocity is the running
     * average, which is written out only after moving by more than 0.001.
     */
    private double lastAverageVelocity;
    private double averageVelocity;
    /**
     * Weight of the old average: each frame the new sample counts as 1 against 10 for the previous
     * average.
     */
    private int samples = 10;

    private LightingState lighting;
    /**
     * Whole game minutes last shown. With -1, the first update writes both clock texts whenever
     * game time is not negative.
     */
    private long lastTime = -1;

    private Label tempHeader;

    @Override
    protected void initialize(Application app) {

        this.timeState = getState(WorldTimeState.class, true);

        posText = getState(DebugHudState.class).createDebugValue("Pos", DebugHudState.Location.Right);
        tileText = getState(DebugHudState.class).createDebugValue("Tile", DebugHudState.Location.Right);
        worldSeed = getState(DebugHudState.class).createDebugValue("Seed", DebugHudState.Location.Right);
        velText = getState(DebugHudState.class).createDebugValue("Vel", DebugHudState.Location.Right);
        timeOfDayText = getState(DebugHudState.class).createDebugValue("ToD", DebugHudState.Location.Right);
        gameTimeOfDayText = getState(DebugHudState.class).createDebugValue("GToD", DebugHudState.Location.Right);

        posRef = getState(AvatarState.class).createPositionReference();

        // Each tracker adds its own HUD line named by the first argument and watches the JobState
        // registered under the second id.
        this.regularJobs = new JobsTracker("Regular", "regularWorkers");
        this.priorityJobs = new JobsTracker("High", "priorityWorkers");
        this.backgroundJobs = new JobsTracker("Low", "backgroundWorkers");

        this.lighting = getState(LightingState.class, true);
        // The debug HUD is switched to match this state's enabled flag as it stands at
        // initialization.
        getState(DebugHudState.class).setEnabled( isEnabled() );

        // Header label showing the build date and a help hint.
        String buildDate = SystemInfo.getInstance().getBuildDate();
        tempHeader = new Label("Engine Test Build v" + buildDate + " - Graphics do not represent final quality.  <Press F1 for help>");
        tempHeader.setColor(ColorRGBA.Yellow);
    }

    @Override
    protected void cleanup(Application app) {
    }

    @Override
    protected void onEnable() {

        Node gui = getState(GuiState.class, true).getGuiRoot();
        gui.attachChild(tempHeader);
        log.info("screenSize:"+getState(GuiState.class, true).getGuiSize());
        // The header is centered first and then its y is forced to 900. The setLocalTranslation
        // call is needed because editing the vector returned by getLocalTranslation does not mark
        // the spatial's transform for refresh.
        getState(GuiState.class).center(tempHeader);
        tempHeader.getLocalTranslation().y = 900;
        tempHeader.setLocalTranslation(tempHeader.getLocalTranslation());

        worldSeed.updateObject(String.valueOf(lookupWorldSeed()));
    }

    protected long lookupWorldSeed() {
        // The AccountSession service gives the world entity, and that entity's WorldSeed component
        // in the client's EntityData holds the seed.
        AccountSession account = getState(ConnectionState.class, true).getService(AccountSession.class);
        EntityId worldEntity = account.getWorldEntity();
        EntityData ed = getState(ConnectionState.class).getEntityData();
        WorldSeed seed = ed.getComponent(worldEntity, WorldSeed.class);
        return seed.getSeed();
    }

    @Override
    protected void onDisable() {
        this.tempHeader.removeFromParent();
    }

    @Override
    public void update(float tpf) {

        // update() returns true only when the position's version changed since the last call, so
        // the position and tile texts are rebuilt only after a change.
        if( posRef.update() ) {
            Vec3d pos = posRef.get();
            posText.updateObject(String.format("%.1f, %.1f, %.1f", pos.x, pos.y, pos.z));
            TileId tileId = TileId.fromWorld(pos);
            tileText.updateObject(String.valueOf(tileId.getWorld(null)));
        }

        // Velocity is the distance moved this frame divided by the frame time. Moving 0.1 units in
        // a 0.02 s frame gives 5. A zero distance skips the square root and leaves vel at 0.
        double dist = posRef.get().distanceSq(lastPos);
        lastPos.set(posRef.get());
        double vel = 0;
        if( dist > 0 ) {
            vel = Math.sqrt(dist) / tpf;
        }

        // Following any progression of velocity usually looks jittery
        // so just take a moving average.  This is just for
        // display anyway.
        averageVelocity = (averageVelocity * samples + vel) / (samples+1);

        // For the average above, with samples = 10: an average of 0 and a sample of 11 gives 11/11
        // = 1.0, and another 11 gives (10 + 11)/11 ≈ 1.91, so the display climbs over several
        // frames.
        if( Math.abs(lastAverageVelocity - averageVelocity) > 0.001 ) {
            velText.updateObject(String.format("%.02f", averageVelocity));
            lastAverageVelocity = averageVelocity;
        }


        regularJobs.update();
        priorityJobs.update();
        backgroundJobs.update();

        // The lighting time of day is shifted by 0.5 before formatting. For example 0.25 becomes
        // 0.75, which timeToString shows as 09:00.
        double timeOfDay = lighting.getTimeOfDay() + 0.5;
        // Both clock texts refresh only when the whole-minute count of game time changes. For
        // example, game times 119.0 and 120.0 give 1 and 2.
        long gameMinutes = (long)(timeState.getGameTime() / 60.0);
        if( gameMinutes != lastTime ) {
            lastTime = gameMinutes;
            timeOfDayText.updateObject(timeToString(timeOfDay));
            gameTimeOfDayText.updateObject(timeState.getWorldTime().asFullString());
        }
    }

    /**
     * Scales the fraction by 720 minutes and splits the result into hours and minutes. 0.5 gives
     * 360, shown as 06:00, and 1.1 gives 792, shown as 13:12, so values above 1 carry into hours
     * past 12 rather than wrapping.
     */
    public static String timeToString( double time ) {

        // Converts the fractional time value into whole minutes
        // of a 12 hour span and formats it as hh:mm.
        int minutes = (int)(time * 12 * 60);
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Binds one HUD line to one job pool's queued and active counts.
     */
    private class JobsTracker {

        VersionedHolder<String> jobsText;
        VersionedReference<Integer> queuedRef;
        VersionedReference<Integer> activeRef;

        public JobsTracker( String name, String poolId ) {
            jobsText = getState(DebugHudState.class).createDebugValue(name, DebugHudState.Location.Right);
            // The id form of getState looks up the JobState registered under this pool id.
            JobState jobs = getState(poolId, JobState.class);
            queuedRef = jobs.createQueuedCountReference();
            activeRef = jobs.createActiveCountReference();
        }

        public void update() {
            // The || short-circuits. When the queued count changed, activeRef.update() is skipped
            // this frame, so an active change arriving at the same time is reported on a later
            // frame and causes one more rewrite.
            if( queuedRef.update() || activeRef.update() ) {
                jobsText.updateObject("Queued:" + queuedRef.get() + " Active:" + activeRef.get());
            }
        }
    }
}
