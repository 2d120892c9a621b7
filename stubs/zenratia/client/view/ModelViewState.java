/* Stand-in: a plain replacement for the entity model renderer; it draws no models. */
package zenratia.client.view;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.scene.Spatial;
import com.simsilica.es.EntityId;

/**
 *  Entity model view.  No models are drawn, so getModel() always
 *  returns null.
 */
public class ModelViewState extends BaseAppState {

    public ModelViewState() {
    }

    /**
     *  Returns the model of the entity, always null here.
     */
    public Spatial getModel( EntityId id ) {
        return null;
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
    protected void onDisable() {
    }
}
