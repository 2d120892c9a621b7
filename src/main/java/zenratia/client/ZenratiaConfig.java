/*
 * Holds the client's configuration as a lazily created singleton that is stored as pretty printed
 * JSON with Gson. getInstance looks for the file in the working directory, else under .zenratia2
 * in the user's home, creating that folder. It loads the file if there is one, falls back to
 * defaults when the file is missing or fails to load, and writes the defaults only when no file
 * exists. It then records the file's canonical parent directory, and the world library path is
 * resolved against it.
 */
package zenratia.client;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *    Loads some basic client configuration details about
 *    this client based on the zenratia-client.config file
 *    in the working directory or, failing that, in the
 *    .zenratia2 directory of the user's home.
 *
 */
public class ZenratiaConfig {

    /**
     * Checked first relative to the working directory, then under .zenratia2 in the user's home.
     */
    public static final String CONFIG_FILE = "zenratia-client.config";
    public static final String DEFAULT_WORLD_LIBRARY = "worlds";

    static Logger log = LoggerFactory.getLogger( ZenratiaConfig.class );
    
    /**
     * Transient so Gson neither writes it nor reads it; a loaded instance starts with null here,
     * and getInstance fills it in.
     */
    private transient File configDir;
    
    /**
     * A path relative to configDir unless the JSON gives another value; it defaults to "worlds".
     */
    private String worldLibrary;
 
    private ZenratiaConfig() {
        initializeDefaults();
    } 

    protected void initializeDefaults() {
        worldLibrary = DEFAULT_WORLD_LIBRARY; 
    } 
 
    public File getWorldLibrary() {
        // For example, a config file under the home .zenratia2 folder puts worlds in
        // .zenratia2/worlds.
        return new File( configDir, worldLibrary );
    }

    public File getConfigDir() {
        return configDir;
    }
    
    public static ZenratiaConfig getInstance() {
        if( instance != null ) {
            return instance;
        }        

        // See if the config file exists.
        File f = new File( CONFIG_FILE );
        if( !f.exists() ) {

            // Setup the default
            String userHome = System.getProperty("user.home");
            f = new File( new File( userHome ) + "/.zenratia2/" + CONFIG_FILE );
            
            if( !f.getParentFile().exists() ) {
                f.getParentFile().mkdirs();
            }
        }                
        if( f.exists() ) {
            try {
                // Gson returns null for an empty file, so that case also falls through to the
                // defaults below.
                instance = load(f);
            } catch( Exception e ) {
                log.error( "Error loading config file.  Initializing defaults.", e );
            }
        }
        if( instance == null ) {
            instance = new ZenratiaConfig();
            instance.initializeDefaults();
            
            // Also store the defaults.
            if( !f.exists() ) {
                try {
                    store( instance, f );   
                } catch( Exception e ) {
                    log.error( "Error storing sample config file", e );
                }
            }
        }
        
        // Store the canonicalized config dir
        if( instance.configDir == null && f.exists() ) {
            try {
                instance.configDir = f.getCanonicalFile().getParentFile();
                if( !instance.configDir.exists() ) {
                    instance.configDir.mkdirs();
                }
            } catch( IOException e ) {
                log.error( "Error getting canonical file for:" + f, e );
            }
        }
        if( instance.configDir == null ) {
            instance.configDir = new File(".");
        }
        log.info("Using config dir:" + instance.configDir);
        
        return instance;
    }

    public static ZenratiaConfig load( File f ) {
        GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
        Gson gson = gsonBuilder.create();
    
        try {
            String json = Files.toString( f, Charsets.UTF_8 );
            // Fields missing from the JSON keep the defaults the constructor set.
            return gson.fromJson(json, ZenratiaConfig.class);
        } catch( IOException e ) {
            throw new RuntimeException( "Error loading:" + f, e );
        }
    }
    
    public static void store( ZenratiaConfig config, File f ) {
        GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
        Gson gson = gsonBuilder.create();
      
        try { 
            log.info( "Storing:" + f );
            String json = gson.toJson( config );
            Files.write( json, f, Charsets.UTF_8 );
        } catch( IOException e ) {
            throw new RuntimeException( "Error storing:" + f, e );
        }
    }

    /**
     * Set by the first getInstance call, which every later call returns as is.
     */
    private static ZenratiaConfig instance;
}
