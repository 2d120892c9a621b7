package zenratia.world;

/**
 *  The time of a world: a base offset in game seconds (the world's
 *  age) plus the real time that has passed, sped up by TIME_SCALE.
 */
public class WorldTime implements Cloneable {

    /**
     *  Game seconds per real second: a game day lasts 48 real minutes.
     */
    public static final double TIME_SCALE = 30;

    /**
     * 86400 game seconds.
     */
    public static final long SECONDS_PER_DAY = 24 * 60 * 60;

    private long realTimeNanos;
    /**
     * Game seconds at real time zero, taken from the world's WorldAge.
     */
    private long baseOffset;

    public WorldTime() {
    }

    public long getRealTimeNanos() {
        return realTimeNanos;
    }

    public void setRealTimeNanos( long realTimeNanos ) {
        this.realTimeNanos = realTimeNanos;
    }

    /**
     *  Sets the game seconds that had passed when the real time was zero.
     */
    public void setBaseOffset( long baseOffset ) {
        this.baseOffset = baseOffset;
    }

    /**
     *  Returns the game time in game seconds.
     */
    public double getGameTime() {
        // Base 0 and 60 real seconds (60e9 nanos) give 1800 game seconds, half a game hour.
        return baseOffset + realTimeNanos / 1000000000.0 * TIME_SCALE;
    }

    /**
     *  Returns the game time as day, hours, minutes and seconds, for
     *  example "Day 3 06:30:00".
     */
    public String asFullString() {
        // Drops the fraction. Days count from 1: game time 97200 gives "Day 2 03:00:00".
        long total = (long)getGameTime();
        long day = total / SECONDS_PER_DAY;
        long secs = total % SECONDS_PER_DAY;
        return String.format("Day %d %02d:%02d:%02d", day + 1, secs / 3600, (secs / 60) % 60, secs % 60);
    }

    @Override
    public WorldTime clone() {
        try {
            // A shallow copy is enough because both fields are primitives.
            return (WorldTime)super.clone();
        } catch( CloneNotSupportedException e ) {
            throw new RuntimeException("Error cloning", e);
        }
    }

    @Override
    public String toString() {
        return "WorldTime[" + asFullString() + "]";
    }
}
