/*
 * Drives character animation rigs from entity data. A container tracks entities that have both
 * BodyPosition and AnimationConfig and wraps each in an AnimatedMob. Each frame, update refreshes
 * the container and has every mob sample its transition buffer at the session's time. The
 * transition's rotation is read as per-layer mix values that pick layer actions, and its position
 * as per-layer playback times. initialize creates the container and must run before onEnable
 * starts it; each rig is looked up lazily because its model may not exist yet.
 */
package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.scene.Spatial;
import com.simsilica.bpos.BodyPosition;
import com.simsilica.bpos.ChildPositionTransition3d;
import com.simsilica.crig.CharacterRig;
import com.simsilica.crig.es.AnimationConfig;
import com.simsilica.crig.es.LayerConfig;
import com.simsilica.crig.jme.AnimComposerRig;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityContainer;
import com.simsilica.es.EntityData;
import com.simsilica.ethereal.TimeSource;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mathd.trans.TransitionBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages any moving characters.
 *
 */
public class CharacterAnimationState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(CharacterAnimationState.class);
 
    private EntityData ed;
    private TimeSource timeSource;
    private CharacterContainer characters;
 
    public CharacterAnimationState() {
    }
 
    @Override
    protected void initialize( Application app ) {
        // The session state is required here; the entity data and remote time source it hands out
        // come from the connection.
        ed = getState(GameSessionState.class, true).getEntityData();
        timeSource = getState(GameSessionState.class, true).getTimeSource();
        characters = new CharacterContainer(ed);
    }
 
    @Override
    protected void cleanup( Application app ) {
    }
 
    @Override
    protected void onEnable() {
        characters.start();
    }
 
    @Override
    public void update( float tpf ) {
        // One time value is read per frame so every mob samples its buffer at the same instant.
        long time = timeSource.getTime();
        // Pending entity adds and changes are applied before iterating, so new mobs animate on the
        // frame they appear.
        characters.update();
        for( AnimatedMob mob : characters.getArray() ) {
            mob.update(time);
        }
    }
 
    @Override
    protected void onDisable() {
        characters.stop();
    }
 
    private class AnimatedMob {
 
        private Entity animEntity;
        private AnimationConfig config;
        private BodyPosition bpos;
        private TransitionBuffer<ChildPositionTransition3d> buffer;
 
        /**
         * Last values applied per layer: layer i uses component i of times and of mixes, with -1
         * meaning not yet applied.
         */
        private Vec3d times = new Vec3d();
        private Quatd mixes = new Quatd();
 
        private Spatial model;
        private Spatial test;
        private CharacterRig rig;
 
 
        public AnimatedMob( Entity animEntity ) {
            this.animEntity = animEntity;
            this.config = animEntity.get(AnimationConfig.class);
            this.bpos = animEntity.get(BodyPosition.class);
            // Sets up the position buffer for this entity id; it must happen before getBuffer is
            // read on the next line.
            bpos.initialize(animEntity.getId(),12);
            this.buffer = bpos.getBuffer();
        }
 
        /**
         * Leaves rig null when the model is missing, so the next frame's update tries again.
         */
        protected void retrieveRig() {
            model = getState(ModelViewState.class, true).getModel(config.getTarget()); 
            if( model == null ) {
                log.warn("Model not found for:" + config.getTarget());
                return;
            }
            rig = AnimComposerRig.createRig(model);
        }
 
        public void update( AnimationConfig config ) {        
            this.config = config;
            // Resetting to -1 makes the next updateMixes treat every layer as changed, so actions
            // are reapplied under the new config.
            times.set(-1.0, -1.0, -1.0);
            mixes.set(-1.0, -1.0, -1.0, -1.0);
        }
 
        public void update( long time ) {
            // A mob with no rig yet does nothing this frame.
            if( rig == null ) {
                retrieveRig();
                if( rig == null ) {
                    return;
                }
            }
 
            // No transition for this time means the rig keeps its last actions and times.
            ChildPositionTransition3d trans = buffer.getTransition(time);
            if( trans != null ) {
                // Mixes are applied before times so each layer has its action before its time is
                // set.
                Quatd quat = trans.getRotation(time, true);
                updateMixes(quat);
 
                Vec3d start = trans.getStartPosition();
                // Without a start position no times are set this frame, though the mixes above
                // were already applied.
                if( start == null ) {
                    return;
                }
                Vec3d end = trans.getEndPosition();
 
                // Check for 'wrapped' values: a jump of more than half
                // snaps the start to the end value.
                for( int i = 0; i < 3; i++ ) {
                    double startValue = start.get(i);               
                    double endValue = end.get(i);
                    if( startValue == endValue ) {
                        continue;
                    }
                    // Example: start 0.95 and end 0.05 differ by 0.9, so start becomes 0.05 and
                    // interpolation holds 0.05 instead of sweeping back through the range.
                    if( Math.abs(endValue - startValue) > 0.5 ) {
                        start.set(i, endValue);
                    }
                }
 
                Vec3d pos = trans.getPosition(time, true);
                updateTimes(pos);                
            }        
        }
 
        /**
         * Calls setLayerAction only for layers whose mix value differs from the last one applied,
         * keeping the rig's actions steady between frames.
         */
        protected void updateMixes( Quatd q ) {
            int mixIndex = 0;
            for( LayerConfig layer : config.getLayers() ) {
                double val = q.get(mixIndex);
                if( mixes.get(mixIndex) != val ) {
                    mixes.set(mixIndex, val);

                    String action = layer.getAction(val);
                    log.info("Setting layer action:" + action);

                    rig.setLayerAction(layer.getLayer(), action);
                }
                mixIndex++;
            }
        }
 
        /**
         * Unlike mixes, times are pushed to the rig on every call, changed or not.
         */
        protected void updateTimes( Vec3d v ) {
            int layerIndex = 0;
            for( LayerConfig layer : config.getLayers() ) {
                double val = v.get(layerIndex);
                times.set(layerIndex, val);
                rig.setTime(layer.getLayer(), val);
                layerIndex++;
            }       
        }
    }
 
    /**
     * Tracks only entities that carry both BodyPosition and AnimationConfig.
     */
    private class CharacterContainer extends EntityContainer<AnimatedMob> {
 
        public CharacterContainer( EntityData ed ) {
            super(ed, BodyPosition.class, AnimationConfig.class);
        }
 
        @Override
        public AnimatedMob[] getArray() {
            return super.getArray();
        }
 
        @Override
        protected AnimatedMob addObject( Entity e ) {
            AnimatedMob am = new AnimatedMob(e);
            log.info("addObject(" + e.getId() + ")");
            // Runs the config update on creation too, so a new mob begins with the reset mixes and
            // times.
            updateObject(am, e);
            return am;
        }
 
        @Override
        protected void updateObject( AnimatedMob object, Entity e ) {
            object.update(e.get(AnimationConfig.class));
        }
 
        @Override
        protected void removeObject( AnimatedMob object, Entity e ) {
            // Only logs; the rig and model are left as they are.
            log.info("removeObject(" + e.getId() + ")");
        }
 
    }
}
