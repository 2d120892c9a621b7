package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;

import zenratia.client.net.ConnectionState;
import zenratia.client.net.TimeState;
import zenratia.net.AccountSession;
import zenratia.world.WorldTime;
import zenratia.world.WorldTimeSource;
import zenratia.world.es.WorldAge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Determines the WorldTime representing the offset
 *  in time from the client TimeSource to the server time source
 *  according to our 'real' clock... maybe.  Right now we just
 *  estimate the difference in starting time.
 */
public class WorldTimeState extends BaseAppState implements WorldTimeSource {

    static Logger log = LoggerFactory.getLogger(WorldTimeState.class);

    private TimeState timeState;
    private EntityData ed;
    private EntityId worldEntity;
        
    private WorldTime worldTime = new WorldTime();

    /**
     *  Returns the simulation time as a client-side
     *  System.nanos time.  Valid only in terms of the current 
     *  client session.
     */
    public long getSimTime() {
        // Nanos from the client time source; not comparable across sessions.
        return worldTime.getRealTimeNanos();
    }
    
    @Override
    public double getGameTime() {
        return worldTime.getGameTime();
    }
    
    @Override
    public WorldTime getWorldTime() {
        // A clone, so callers cannot change this state's time.
        return worldTime.clone();
    }
 
    @Override
    protected void initialize(Application app) {
        this.timeState = getState(TimeState.class, true);
        this.ed = getState(ConnectionState.class, true).getEntityData();
  
        AccountSession as = getState(ConnectionState.class, true).getService(AccountSession.class);
        worldEntity = as.getWorldEntity();        
    
        // WorldAge is optional; without it the base offset keeps its default.
        WorldAge offset = ed.getComponent(worldEntity, WorldAge.class);
        if( offset != null ) {
            log.info("Setting base offset to:" + offset.getAge());
            worldTime.setBaseOffset( offset.getAge() );
        } else {
            log.warn("No offset time for world entity:" + worldEntity);
        }
    }

    @Override
    protected void cleanup(Application app) {
    }
    
    @Override
    protected void onEnable() {
    }
    
    @Override
    protected void onDisable() {
    }

    @Override
    public void update( float tpf ) {

        // Update the current time for the client side.
        worldTime.setRealTimeNanos( timeState.getTime() ); 
    }    
}
