/*
 * Stand-in for RootTools' CommandCapture (see RootTools in stubs/): a Command that keeps its output,
 * which toString returns.
 */
package com.stericson.RootTools.execution;

public class CommandCapture extends Command {

    private final StringBuilder output = new StringBuilder();

    public CommandCapture(int id, String... command) {
        super(id, command);
    }

    @Override
    public void commandOutput(int id, String line) {
        output.append(line).append('\n');
    }

    @Override
    public void commandTerminated(int id, String reason) {
    }

    @Override
    public void commandCompleted(int id, int exitCode) {
    }

    @Override
    public String toString() {
        return output.toString();
    }
}
