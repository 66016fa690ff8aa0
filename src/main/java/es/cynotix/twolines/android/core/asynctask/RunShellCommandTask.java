package es.cynotix.twolines.android.core.asynctask;

import android.util.Log;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.CommandCapture;
import com.stericson.RootTools.execution.Shell;

import es.cynotix.twolines.android.core.TwoLinesCoreApp;
import es.cynotix.twolines.core.android.utils.SafeAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the commands, in order, in one root shell. The result is 0 when the shell ran them to the
 * end, whatever their own exit codes, -5 when root is denied and -1 when the shell fails. Null
 * commands are skipped.
 */
public class RunShellCommandTask extends SafeAsyncTask<Integer> {

    private final String[] commands;

    public RunShellCommandTask(String... commands) {
        this.commands = commands;
    }

    @Override
    public Integer call() throws Exception {
        List<String> commandLines = new ArrayList<String>();
        for (String command : commands) {
            if (command != null) {
                commandLines.add(command);
            }
        }
        final int[] resultCode = {-1};
        try {
            Shell shell = RootTools.getShell(true);
            try {
                shell.add(new CommandCapture(0, commandLines.toArray(new String[commandLines.size()])) {
                    @Override
                    public void commandCompleted(int id, int exitCode) {
                        resultCode[0] = 0;
                    }
                });
            } finally {
                shell.close();
            }
        } catch (RootDeniedException e) {
            resultCode[0] = -5;
        } catch (Exception e) {
            if (TwoLinesCoreApp.debug) {
                Log.e(getClass().getName(), "The shell failed", e);
            }
        }
        return resultCode[0];
    }
}
