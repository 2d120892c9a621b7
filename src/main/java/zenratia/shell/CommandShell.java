package zenratia.shell;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  A simple line based command shell: the first word of a line names
 *  the command and the rest is passed to it.  Output goes to the
 *  output consumer, one line at a time.
 */
public class CommandShell {

    static Logger log = LoggerFactory.getLogger(CommandShell.class);

    /**
     * A TreeMap keeps the names sorted, so Help lists them alphabetically.
     */
    private Map<String, ShellCommand> commands = new TreeMap<>();
    private Map<String, Object> environment = new HashMap<>();
    /**
     * Until setOutput() is called, output goes to the log.
     */
    private Consumer<String> output = (line) -> log.info(line);

    public CommandShell() {
    }

    public void setOutput( Consumer<String> output ) {
        this.output = output;
    }

    public void addCommand( String name, ShellCommand command ) {
        // A second command with the same name replaces the first.
        commands.put(name, command);
    }

    public Map<String, ShellCommand> getCommands() {
        return commands;
    }

    /**
     *  Makes a value available to the commands under the given name.
     */
    public void put( String name, Object value ) {
        environment.put(name, value);
    }

    public void echo( String line ) {
        output.accept(line);
    }

    public void execute( String line ) {
        String trimmed = line.trim();
        // Blank lines are ignored and print nothing.
        if( trimmed.isEmpty() ) {
            return;
        }
        // Splits at the first space: "echo  a b" gives name "echo" and args "a b".
        int split = trimmed.indexOf(' ');
        String name = split < 0 ? trimmed : trimmed.substring(0, split);
        String args = split < 0 ? "" : trimmed.substring(split + 1).trim();
        // Names are matched exactly, case included.
        ShellCommand command = commands.get(name);
        if( command == null ) {
            echo("Unknown command:" + name);
            return;
        }
        // Only runtime exceptions are caught: the full stack goes to the log and one short line to
        // the output.
        try {
            command.execute(this, args);
        } catch( RuntimeException e ) {
            log.error("Error running:" + line, e);
            echo("Error running " + name + ":" + e.getMessage());
        }
    }
}
