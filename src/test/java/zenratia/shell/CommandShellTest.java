/*
 * Runs lines through a CommandShell whose output is collected in a list. The first word picks the
 * command; an empty line prints nothing, and an unknown word is reported. help lists the added
 * commands with their descriptions, echo before help here even though help was added first.
 */
package zenratia.shell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class CommandShellTest {

    @Test
    public void runsCommandsByFirstWordAndRefusesUnknownOnes() {
        CommandShell shell = new CommandShell();
        List<String> out = new ArrayList<>();
        shell.setOutput(out::add);
        shell.addCommand("help", new Help());
        shell.addCommand("echo", new Echo());

        // The spaces around the line and after the command word are dropped, so echo prints "hi
        // there" with its inner double space kept.
        shell.execute("  echo   hi  there ");
        shell.execute("");
        shell.execute("foo bar");
        shell.execute("help");

        assertEquals(Arrays.asList("hi  there", "Unknown command:foo", "Commands:",
                                   "  echo - Prints the rest of the line.",
                                   "  help - Lists the available commands."), out);
    }
}
