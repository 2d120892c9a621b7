/*
 * Shell command that writes its already-trimmed argument text back to the shell output.
 */
package zenratia.shell;

/**
 *  Prints its arguments.
 */
public class Echo implements ShellCommand {

    @Override
    public String getShortHelp() {
        return "Prints the rest of the line.";
    }

    @Override
    public void execute( CommandShell shell, String args ) {
        shell.echo(args);
    }
}
