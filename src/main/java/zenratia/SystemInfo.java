/*
 * Reads build details once from a properties resource and hands them out through a lazily created
 * single instance. A missing or unreadable resource leaves the properties empty, so every lookup
 * falls back to its default.
 */
package zenratia;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Information about this build, read from the build.properties
 *  resource that the build fills in.
 */
public class SystemInfo {

    static Logger log = LoggerFactory.getLogger(SystemInfo.class);

    private static SystemInfo instance;

    private Properties props = new Properties();

    private SystemInfo() {
        // The relative name resolves against this class's package, so the resource must sit beside
        // the class under zenratia/.
        try( InputStream in = SystemInfo.class.getResourceAsStream("build.properties") ) {
            if( in != null ) {
                props.load(in);
            }
        } catch( IOException e ) {
            log.error("Error loading build.properties", e);
        }
    }

    public static synchronized SystemInfo getInstance() {
        if( instance == null ) {
            instance = new SystemInfo();
        }
        return instance;
    }

    public String getBuildDate() {
        return props.getProperty("build.date", "unknown");
    }
}
