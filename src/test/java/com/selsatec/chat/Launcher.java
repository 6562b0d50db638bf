/*
 * Runs the app as a user launches it, against a local backend, and records what appears. The
 * launcher activity found through the package manager is built, made visible and idled; its view
 * tree is then printed and drawn into a PNG. The backend is stopped whether or not the launch
 * succeeds.
 */
package com.selsatec.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.config.FileLimits;
import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the backend stand-in on FileLimits' loopback ports, then the app as a user opens it, through
 * YourApplication.onCreate and the manifest's MAIN/LAUNCHER activity. Prints the view tree and saves
 * target/screenshots/launcher.png. Not matched by surefire's *Test includes, so it runs on demand:
 *   mvn -B -ntp test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    @Test
    public void start() throws Exception {
        // Uses FileLimits' ports as they stand, not the fresh ones TestBackend.start picks.
        BackendServer server = BackendServer.start(FileLimits.httpPort, FileLimits.imPort);
        try {
            Context app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("launcher activity: " + launch.getComponent().getClassName());
            // asSubclass throws ClassCastException if the manifest's launcher class is not an
            // Activity.
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // visible() attaches the window, so the decor view is laid out and has the size
            // capture() needs.
            Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
            // One second of main looper time lets work posted during startup run before the dump.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            dump(activity.getWindow().getDecorView(), "");
            System.out.println("screenshot: " + capture(activity, "launcher").getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    static File capture(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // The configured w360dp-h640dp-xhdpi screen, at density 2, is 720x1280 pixels; a zero
        // width or height would make createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Areas the views leave transparent come out white in the PNG.
        bmp.eraseColor(Color.WHITE);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    private static void dump(View v, String indent) {
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        System.out.println(indent + v.getClass().getSimpleName() + id + " [" + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level adds two spaces and only views indented by fewer than 24 print their
            // children, so the root and twelve levels below it are printed.
            for (int i = 0; i < g.getChildCount() && indent.length() < 24; i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    /** Plain main, for running outside surefire: runs the launcher through JUnit. */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Launcher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(r.wasSuccessful() ? "LAUNCH OK" : "LAUNCH FAILED");
        // The exit status is 0 when every test passed and 1 otherwise.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
