/*
 * Prints a header, then one line per registered command with its short help; any arguments are
 * ignored.
 */
package zenratia.shell;

import java.util.Map;

/**
 *  Lists the shell's commands with their short help.
 */
public class Help implements ShellCommand {

    @Override
    public String getShortHelp() {
        return "Lists the available commands.";
    }

    @Override
    public void execute( CommandShell shell, String args ) {
        shell.echo("Commands:");
        // The shell keeps commands in a TreeMap, so names are listed sorted.
        for( Map.Entry<String, ShellCommand> e : shell.getCommands().entrySet() ) {
            shell.echo("  " + e.getKey() + " - " + e.getValue().getShortHelp());
        }
    }
}
