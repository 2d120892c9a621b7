/*
 * Turns manipulator input into named actions that the session runs on the target entity. A primary
 * press and release map to startDigging and stopDigging, the alternate ones to startFilling and
 * stopFilling, and change sends rotate with its delta. setTarget must come first, because each
 * call passes whatever target is currently stored.
 */
package zenratia.client.view;

import com.simsilica.es.EntityId;

import zenratia.net.GameSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The manipulator that talks to the "digger" through
 * session actions.
 *
 */
public class DiggerManipulator implements ManipulatorType {

   static Logger log = LoggerFactory.getLogger(DiggerManipulator.class);

   private GameSession session;
   private EntityId target;


   public DiggerManipulator( GameSession session ) {
      this.session = session;
   }

   public void setTarget( EntityId target ) {
      this.target = target;
   }

   public void activate( boolean pressed ) {
      if( pressed ) {
         session.runAction(target, "startDigging");
      } else {
         session.runAction(target, "stopDigging");
      }
   }

   public void altActivate( boolean pressed ) {
      if( pressed ) {
         session.runAction(target, "startFilling");
      } else {
         session.runAction(target, "stopFilling");
      }
   }

   public void change( int delta ) {
      session.runAction(target, "rotate", delta);
   }

}
