/*
 * Base class that provides what a device would: it binds the request service to the app, registers
 * packages with the shadow package manager, writes the host app's data folder on the local disk,
 * serves config files over HTTP, and runs the main looper while waiting. Tests call app() first,
 * then install and hostSignedIn as they need, before starting activities. State that outlives a
 * test lives in a static field, system properties and real folders, so resetHost clears each after
 * every test. Subclasses add their own @After steps for any other folders they write.
 */
package es.cynotix.twolineswe.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;

import es.cynotix.twolines.android.core.preferences.Preferences;
import es.cynotix.twolines.android.core.robospice.retrofit.RetrofitSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Plays Android's and the phone's part for the tests: service binding, installed packages, the
 * host app's data folder on this machine, the config server, and waiting on the main looper.
 */
public abstract class TestHost {

    /**
     * The host app's package, whose preferences and files the app reads.
     */
    public static final String HOST_PACKAGE = "com.tencent.mm";
    /**
     * An absolute path that is created on the machine running the tests.
     */
    public static final File HOST_FOLDER = new File("/data/data/" + HOST_PACKAGE);

    /** Drops what outlives a test: the Preferences singleton, settings, the host's folder. */
    @After
    public void resetHost() throws Exception {
        // Static state survives between tests in the same process, so the singleton is dropped
        // here.
        dropPreferences();
        System.clearProperty("roottools.shell");
        System.clearProperty("twolines.config.server");
        deleteHostFolder();
        // Cancels croutons still pending so they do not appear in a later test's window.
        Crouton.cancelAllCroutons();
    }

    /** Whether a text view in the activity's window shows the text. */
    public static boolean shows(Activity activity, String text) {
        // Idled first so that posted UI updates are applied before the search.
        shadowOf(Looper.getMainLooper()).idle();
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for a text view whose whole text equals the given text; it returns at the
     * first match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void dropPreferences() throws Exception {
        // Reflection on the private static field named instance; if that field is renamed, this
        // throws NoSuchFieldException.
        Field instance = Preferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The app, with RoboSpice's service bound. */
    public static Application app() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RetrofitSpiceService.class);
        // Maps the service's component name to the binder of a set-up service, so the app's
        // bindService connects without a real service process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RetrofitSpiceService.class),
                Robolectric.setupService(RetrofitSpiceService.class).onBind(intent));
        return app;
    }

    /** Installs a package; with a launcher activity when launchable. */
    public static void install(Application app, String packageName, boolean launchable) {
        // Packages exist only in the shadow package manager. Launchable ones get a ".Main"
        // activity with a MAIN/LAUNCHER filter so launch lookups find them.
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageManager.installPackage(packageInfo);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packageManager.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.addIntentFilterForActivity(main, filter);
        }
    }

    /** The host app's data folder, signed in with the phone number (none when null). */
    public static void hostSignedIn(String phoneNumber) throws IOException {
        // Cleared first so that files from an earlier call do not remain.
        deleteHostFolder();
        File prefs = new File(HOST_FOLDER, "shared_prefs/" + HOST_PACKAGE + "_preferences.xml");
        prefs.getParentFile().mkdirs();
        // A null number leaves out the number entry, so the file holds only the user name.
        String entry = phoneNumber == null ? "" : "<string name=\"login_bind_mobile\">" + phoneNumber + "</string>";
        write(prefs, "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "<string name=\"login_user_name\">wxid_1</string>\n" + entry + "\n</map>\n");
        // With null this writes "account of null"; the file exists either way.
        write(new File(HOST_FOLDER, "files/account.txt"), "account of " + phoneNumber);
    }

    public static void deleteHostFolder() throws IOException {
        delete(HOST_FOLDER);
    }

    public static void delete(File file) {
        // listFiles returns null for plain files and missing paths, which ends the recursion.
        // Children go first because File.delete removes only empty folders. A missing path does
        // nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void write(File file, String text) throws IOException {
        // Parent folders are created so callers can write to deep paths directly.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves the config server stand-in's files on 127.0.0.1 and points the app at it. */
    public static HttpServer serveConfig(final File root) throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the property below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved under root. A missing file gives 404 with an empty
            // body.
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // A length of -1 tells HttpExchange that no body follows; an empty file served with
            // 200 also sends -1.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The app reads the server address from this property, which resetHost clears.
        System.setProperty("twolines.config.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Clicks a button of the latest dialog. */
    public static void clickDialog(int which) {
        // Idled after the click so that work posted by the button's handler runs before the test
        // goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A 20000 ms deadline, polled every 20 ms. The condition is checked before any idling, so
        // a condition already true returns at once, and a timeout fails with "timed out waiting".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
