/*
 * Copies the application camera's location and rotation into two versioned holders every frame, so
 * other code can poll VersionedReferences and react only when the pose changes. Both holders start
 * at zero values, and nothing else writes them.
 */
package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.renderer.Camera;
import com.simsilica.lemur.core.VersionedHolder;
import com.simsilica.lemur.core.VersionedReference;
import com.simsilica.mathd.Quatd;
import com.simsilica.mathd.Vec3d;

/**
 *  Tracks the position and orientation of the player's avatar, which
 *  is the view that the MovementState moves.
 */
public class AvatarState extends BaseAppState {

    private VersionedHolder<Vec3d> position = new VersionedHolder<>(new Vec3d());
    private VersionedHolder<Quatd> orientation = new VersionedHolder<>(new Quatd());

    public AvatarState() {
    }

    public VersionedReference<Vec3d> createPositionReference() {
        return position.createReference();
    }

    public VersionedReference<Quatd> createOrientationReference() {
        return orientation.createReference();
    }

    @Override
    protected void initialize( Application app ) {
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
    }

    @Override
    public void update( float tpf ) {
        Camera cam = getApplication().getCamera();
        // Fresh double-precision values are built from the camera each frame and then compared
        // against the held ones.
        Vec3d pos = new Vec3d(cam.getLocation());
        // Setting only on a real change keeps the holder's version steady, so references report an
        // update only when the camera moved.
        if( !pos.equals(position.getObject()) ) {
            position.setObject(pos);
        }
        Quatd orient = new Quatd(cam.getRotation());
        if( !orient.equals(orientation.getObject()) ) {
            orientation.setObject(orient);
        }
    }

    @Override
    protected void onDisable() {
    }
}
