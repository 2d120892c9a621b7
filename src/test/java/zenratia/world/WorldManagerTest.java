/*
 * Checks that a world saved under a library directory can be reopened from its own directory with
 * its data intact. It creates a world with seed 42, gives a new entity a Name and closes the
 * world. It then expects a second createWorld under the same library and name to throw
 * IOException. Last, it reopens the world from the saved directory and reads back the world name,
 * the named entity, the seed and a WorldAge.
 */
package zenratia.world;

import com.simsilica.es.EntityId;
import com.simsilica.es.Name;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import zenratia.world.es.WorldAge;
import zenratia.world.es.WorldSeed;

import static org.junit.jupiter.api.Assertions.*;

public class WorldManagerTest {

    @Test
    public void reopensAWorldWithItsEntitiesAndRefusesADuplicate() throws IOException {
        File library = Files.createTempDirectory("worlds").toFile();
        WorldManager world = WorldManager.createWorld(library, "Test/World", 42);
        EntityId player = world.getEntityData().createEntity();
        world.getEntityData().setComponents(player, new Name("user@host"));
        // Taken before close() so the world can be reopened through its constructor by directory,
        // not looked up again by library and name.
        File dir = world.getInfo().getDirectory();
        world.close();

        // Seed 7 differs from 42, so the seed check further down also shows that this refused call
        // left the stored seed as it was.
        assertThrows(IOException.class, () -> WorldManager.createWorld(library, "Test/World", 7));

        WorldManager again = new WorldManager(dir);
        try {
            assertEquals("Test/World", again.getInfo().getName());
            assertEquals(player, again.findNamedEntity("user@host"));
            EntityId worldEntity = again.getWorldEntity();
            assertEquals("Test/World", again.getName(worldEntity));
            assertEquals(42, again.getEntityData().getComponent(worldEntity, WorldSeed.class).getSeed());
            assertNotNull(again.getEntityData().getComponent(worldEntity, WorldAge.class));
        } finally {
            again.close();
        }
    }
}
