/*
 * Stand-in for RootTools' Command (see RootTools in stubs/): command lines for a shell and the
 * callbacks that Shell.add calls with their output and end.
 */
package com.stericson.RootTools.execution;

public abstract class Command {

    private final int id;
    private final String[] command;

    public Command(int id, String... command) {
        this.id = id;
        this.command = command;
    }

    String[] getCommand() {
        return command;
    }

    int getId() {
        return id;
    }

    public abstract void commandOutput(int id, String line);

    /**
     * Called when the shell ended before the command lines did.
     */
    public abstract void commandTerminated(int id, String reason);

    /**
     * Called when all the command lines ran; exitCode is the last one's.
     */
    public abstract void commandCompleted(int id, int exitCode);
}
