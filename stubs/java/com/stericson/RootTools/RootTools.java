/*
 * Stand-in for RootTools (com.stericson.RootTools), the device's root shell library, which can't be
 * had here. It does the real work on this machine: shells are /bin/sh (or the command line in the
 * system property "roottools.shell"), root access is given when that shell runs as uid 0, and
 * BusyBox is there when `busybox` is on the shell's PATH.
 */
package com.stericson.RootTools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.CommandCapture;
import com.stericson.RootTools.execution.Shell;

import java.io.File;
import java.io.IOException;

public final class RootTools {

    public static boolean debugMode;

    private RootTools() {
    }

    /**
     * Opens a shell; a root shell is refused with RootDeniedException unless it runs as uid 0.
     */
    public static Shell getShell(boolean root) throws IOException, RootDeniedException {
        Shell shell = new Shell(System.getProperty("roottools.shell", "/bin/sh"));
        if (root && !"0".equals(run(shell, "id -u"))) {
            shell.close();
            throw new RootDeniedException("The shell does not run as root");
        }
        return shell;
    }

    public static boolean isAccessGiven() {
        try {
            getShell(true).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isBusyboxAvailable() {
        try {
            Shell shell = getShell(false);
            String busybox = run(shell, "command -v busybox");
            shell.close();
            return !busybox.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the market page of BusyBox.
     */
    public static void offerBusyBox(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=stericson.busybox"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * @return the free space, in kilobytes, of the file system that holds the path.
     */
    public static long getSpace(String path) {
        return new File(path).getFreeSpace() / 1024;
    }

    private static String run(Shell shell, String commandLine) throws IOException {
        CommandCapture command = new CommandCapture(0, commandLine);
        shell.add(command);
        return command.toString().trim();
    }
}
