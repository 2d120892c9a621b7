package zenratia.client.view;

import com.simsilica.es.EntityId;

/**
 *  Represents a general 'tool' the player might
 *  use to interact with the world.
 *
 */
public interface ManipulatorType {
 
    /**
     *  Called when this manipulator becomes active for the
     *  specified current player.
     */
    public void setTarget( EntityId playerId );
    
    /**
     *  Called when the primary activation is pressed by the player
     *  or released if active is false.
     */
    public void activate( boolean active );
    
    /**
     *  Called when the secondary activation is pressed by the player
     *  or released if active is false.
     */
    public void altActivate( boolean active );
    
    /**
     *  Called to modify some parameter of the operation such as
     *  block type or block rotation.
     */
    public void change( int value );
}
