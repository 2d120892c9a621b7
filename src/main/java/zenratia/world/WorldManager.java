package zenratia.world;

import com.simsilica.es.EntityId;
import com.simsilica.es.Filters;
import com.simsilica.es.Name;
import com.simsilica.es.ObservableEntityData;
import com.simsilica.es.sql.SqlEntityData;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import zenratia.world.es.WorldAge;
import zenratia.world.es.WorldSeed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  An open world: its folder in the world library with the world's
 *  info and its entities, kept in an SQL database in the same folder.
 *  The world entity carries the world's Name, WorldSeed and WorldAge.
 */
public class WorldManager {

    static Logger log = LoggerFactory.getLogger(WorldManager.class);

    public static final String ENTITY_DB = "entities";

    private WorldInfo info;
    private SqlEntityData ed;
    private EntityId worldEntity;

    /**
     *  Opens the world in the given folder.
     */
    public WorldManager( File dir ) throws IOException {
        // The info file is read first, so a folder without one fails before the database is
        // opened.
        this.info = WorldInfo.load(dir);
        try {
            // The SQL error is wrapped, so callers only handle IOException.
            this.ed = new SqlEntityData(new File(dir, ENTITY_DB), 100);
        } catch( SQLException e ) {
            throw new IOException("Error opening entities of:" + dir, e);
        }
        // The world entity is the one carrying WorldSeed. A new world has none yet, so one is made
        // from the info file with age zero.
        worldEntity = ed.findEntity(null, WorldSeed.class);
        if( worldEntity == null ) {
            log.info("Creating world entity for:" + info);
            worldEntity = ed.createEntity();
            ed.setComponents(worldEntity, new Name(info.getName()), new WorldSeed(info.getSeed()), new WorldAge(0));
        }
    }

    /**
     *  Makes a new world folder in the library and opens it.  Refuses a
     *  name whose folder exists already.
     */
    public static WorldManager createWorld( File library, String name, long seed ) throws IOException {
        // Characters other than letters, digits, space, underscore and hyphen become underscores:
        // "My/World!" gives folder "My_World_". The stored name keeps the original.
        File dir = new File(library, name.replaceAll("[^A-Za-z0-9 _-]", "_"));
        // Different names can map to the same folder; the later one is refused here.
        if( dir.exists() ) {
            throw new IOException("World already exists:" + dir.getName());
        }
        // mkdirs() also creates the library folder if it is missing.
        if( !dir.mkdirs() ) {
            throw new IOException("Error creating folder:" + dir);
        }
        new WorldInfo(dir, name, seed).store();
        return new WorldManager(dir);
    }

    public WorldInfo getInfo() {
        return info;
    }

    public ObservableEntityData getEntityData() {
        return ed;
    }

    public EntityId getWorldEntity() {
        return worldEntity;
    }

    public EntityId findNamedEntity( String name ) {
        // Exact match on the name field; returns a single entity.
        return ed.findEntity(Filters.fieldEquals(Name.class, "name", name), Name.class);
    }

    public String getName( EntityId entity ) {
        Name name = ed.getComponent(entity, Name.class);
        return name == null ? null : name.getName();
    }

    /**
     * Closes the database; the entity data cannot be used afterwards.
     */
    public void close() {
        log.info("Closing world:" + info);
        ed.close();
    }

    @Override
    public String toString() {
        return "WorldManager[" + info + "]";
    }
}
