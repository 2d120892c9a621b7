/*
 * Keeps a JSON object of named client settings, loaded from the state file on first access and
 * written back whole after every change. getValues() fills both the file field and the values
 * field, so set() and getGameInfo() go through it before touching either; the app state hooks do
 * nothing. Values are turned to and from JSON with Gson, and files are stored as their path
 * strings.
 */
package zenratia.client;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Keeps client settings that change while playing, like the last
 *  game, in a JSON file in the client's config folder so that they
 *  are there after a restart.
 */
public class ConfigurationState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(ConfigurationState.class);

    public static final String STATE_FILE = "zenratia-client.state";

    /**
     * Files are written as their path string; nullSafe() lets a null File become JSON null and
     * read back as null.
     */
    private Gson gson = new GsonBuilder().setPrettyPrinting()
                                         .registerTypeHierarchyAdapter(File.class, new FileAdapter().nullSafe())
                                         .create();
    private File file;
    private JsonObject values;

    public ConfigurationState() {
    }

    protected JsonObject getValues() {
        if( values == null ) {
            file = new File(ZenratiaConfig.getInstance().getConfigDir(), STATE_FILE);
            values = new JsonObject();
            if( file.exists() ) {
                try {
                    // A document that is not a JSON object also throws here and is caught below,
                    // which leaves the empty object in place.
                    values = JsonParser.parseString(Files.toString(file, Charsets.UTF_8)).getAsJsonObject();
                } catch( Exception e ) {
                    log.error("Error loading:" + file, e);
                }
            }
        }
        return values;
    }

    public GameInfo getGameInfo( String key ) {
        // A missing key hands null to fromJson, which then returns null rather than a GameInfo.
        return gson.fromJson(getValues().get(key), GameInfo.class);
    }

    public void set( String key, Object value ) {
        // getValues() must run first because it sets the file used by the write below. The whole
        // object is rewritten on each call, and a failed write is only logged, so the new value is
        // still kept in memory.
        getValues().add(key, gson.toJsonTree(value));
        try {
            Files.write(gson.toJson(values), file, Charsets.UTF_8);
        } catch( IOException e ) {
            log.error("Error storing:" + file, e);
        }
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

    private static class FileAdapter extends TypeAdapter<File> {
        @Override
        public void write( JsonWriter out, File f ) throws IOException {
            out.value(f.getPath());
        }

        @Override
        public File read( JsonReader in ) throws IOException {
            return new File(in.nextString());
        }
    }
}
