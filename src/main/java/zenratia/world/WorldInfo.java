/*
 * Holds a world's name and seed and reads or writes them as pretty-printed UTF-8 JSON in the
 * world.info file inside the world's folder. The folder is transient, so Gson neither writes nor
 * reads it. load() sets it to the folder it read from, and store() needs it set to know where to
 * write.
 */
package zenratia.world;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;

/**
 *  The name and seed of a world, stored as JSON in the world's
 *  folder.
 */
public class WorldInfo {

    public static final String INFO_FILE = "world.info";

    private transient File directory;
    private String name;
    private long seed;

    /**
     * Lets Gson build an instance from JSON before load() fills in the folder.
     */
    private WorldInfo() {
    }

    public WorldInfo( File directory, String name, long seed ) {
        this.directory = directory;
        this.name = name;
        this.seed = seed;
    }

    public File getDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    public long getSeed() {
        return seed;
    }

    /**
     *  Returns true if the directory holds a world's info file.
     */
    public static boolean isWorld( File dir ) {
        // Checks only that the file exists as a regular file, not that its contents parse.
        return new File(dir, INFO_FILE).isFile();
    }

    public static WorldInfo load( File dir ) throws IOException {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = Files.toString(new File(dir, INFO_FILE), Charsets.UTF_8);
        WorldInfo result = gson.fromJson(json, WorldInfo.class);
        // The folder is not in the JSON, so it is set here from the folder that was read.
        result.directory = dir;
        return result;
    }

    public void store() throws IOException {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Files.write(gson.toJson(this), new File(directory, INFO_FILE), Charsets.UTF_8);
    }

    @Override
    public String toString() {
        return "WorldInfo[name=" + name + ", seed=" + seed + ", dir=" + directory + "]";
    }
}
