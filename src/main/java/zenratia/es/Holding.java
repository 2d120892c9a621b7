package zenratia.es;

import com.simsilica.es.EntityComponent;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.Name;

import java.util.Objects;

/**
 *  Indicates the entity (a tool, for example) that this entity
 *  is holding in its main hand.
 */
public class Holding implements EntityComponent {

    private EntityId target;

    public Holding() {
    }

    public Holding( EntityId target ) {
        this.target = target;
    }

    public EntityId getTarget() {
        return target;
    }

    /**
     *  Returns a description that includes the held entity's name
     *  when it has one.
     */
    public String toString( EntityData ed ) {
        // Looks the name up in the given entity data each call. The plain toString() below shows
        // only the id.
        Name name = ed.getComponent(target, Name.class);
        return "Holding[" + target + (name == null ? "" : ", " + name.getName()) + "]";
    }

    @Override
    public boolean equals( Object o ) {
        if( o == this ) {
            return true;
        }
        // Exact class match, so a subclass is never equal to a Holding.
        if( o == null || o.getClass() != getClass() ) {
            return false;
        }
        // Equal when both targets are equal or both are null.
        return Objects.equals(target, ((Holding)o).target);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(target);
    }

    @Override
    public String toString() {
        return "Holding[" + target + "]";
    }
}
