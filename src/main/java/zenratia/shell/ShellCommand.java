package zenratia.shell;

/**
 *  A command that a CommandShell runs by name.
 */
public interface ShellCommand {

    /**
     *  Returns a one line description for the help listing.
     */
    public String getShortHelp();

    /**
     *  Runs the command with the rest of the line after its name,
     *  trimmed, or an empty string.
     */
    public void execute( CommandShell shell, String args );
}
