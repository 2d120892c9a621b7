/*
 * Caches the connection's clock value once per frame, so every state that reads getTime() during
 * that frame sees the same number.
 */
package zenratia.client.net;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.simsilica.ethereal.TimeSource;

/**
 *  Gives the states of a frame one consistent time: the connection's
 *  time, read once a frame.
 */
public class TimeState extends BaseAppState {

    private TimeSource timeSource;
    private long time;

    public TimeState() {
    }

    public long getTime() {
        return time;
    }

    @Override
    protected void initialize( Application app ) {
        // Passing true makes a missing ConnectionState fail here; the first read makes getTime()
        // valid before the first update.
        timeSource = getState(ConnectionState.class, true).getRemoteTimeSource();
        time = timeSource.getTime();
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
    }

    @Override
    public void update( float tpf ) {
        time = timeSource.getTime();
    }

    @Override
    protected void onDisable() {
    }
}
