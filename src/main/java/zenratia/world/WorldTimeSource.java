package zenratia.world;

/**
 *  Supplies the current game time of a world.
 */
public interface WorldTimeSource {

    /**
     *  Returns the game time in game seconds.
     */
    public double getGameTime();

    /**
     * The full time object, for formatting as days and hours.
     */
    public WorldTime getWorldTime();
}
