/*
 * Stand-in for RootTools' Shell (see RootTools in stubs/): one shell process on this machine. add runs
 * a command's lines in it and returns when they have run or the shell has ended.
 */
package com.stericson.RootTools.execution;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;

/**
 * Runs a command's lines in one shell process, blocking in add until an echoed exit-code marker or
 * end of output, unlike RootTools, whose add queues the command and returns at once.
 */
public class Shell {

    private static final String END = "-- end of command, exit code";

    private final Process process;
    private final BufferedReader output;
    private final Writer input;

    public Shell(String shellCommandLine) throws IOException {
        process = new ProcessBuilder(shellCommandLine.split(" ")).redirectErrorStream(true).start();
        output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        input = new OutputStreamWriter(process.getOutputStream());
    }

    public synchronized Command add(Command command) throws IOException {
        StringBuilder script = new StringBuilder();
        for (String line : command.getCommand()) {
            script.append(line).append('\n');
        }
        script.append("echo \"").append(END).append("\" $?\n");
        try {
            input.write(script.toString());
            input.flush();
        } catch (IOException e) {
            command.commandTerminated(command.getId(), e.getMessage());
            return command;
        }
        String line;
        while ((line = output.readLine()) != null) {
            int end = line.indexOf(END);
            if (end < 0) {
                command.commandOutput(command.getId(), line);
            } else {
                if (end > 0) {
                    command.commandOutput(command.getId(), line.substring(0, end));
                }
                command.commandCompleted(command.getId(),
                        Integer.parseInt(line.substring(end + END.length()).trim()));
                return command;
            }
        }
        command.commandTerminated(command.getId(), "The shell ended");
        return command;
    }

    public void close() {
        process.destroy();
    }
}
