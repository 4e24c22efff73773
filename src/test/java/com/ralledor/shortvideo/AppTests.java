package com.ralledor.shortvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Small shared steps of the app's tests. */
public final class AppTests {

    /** Grants runtime permissions to the app (what ContextCompat.checkSelfPermission reads). */
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Denies a permission where PackageManager.checkPermission reads it: Robolectric reports every permission
     * the manifest requests as granted to the app, so it is dropped from the package's requested list.
     */
    public static void denyToPackageManager(String permission) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            if (permission.equals(info.requestedPermissions[i])) {
                // Set to null rather than removed, so the array length and the other entries'
                // places stay as they are.
                info.requestedPermissions[i] = null;
            }
        }
    }

    /** Runs the main looper until the condition holds (background work included), at most 5 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms make about 5 s. The looper is idled each round so callbacks posted
        // from background threads run.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Writes a file with the given text, folders made as needed. */
    public static File write(File file, String text) throws IOException {
        // getParentFile is null for a bare file name, so callers must pass a path that has a
        // folder.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /** A video as the engine stand-in writes it. */
    public static File video(File file, int width, int height, int bitrate, int rotation) throws IOException {
        // One key=value per line. At 25 fps, 2000 ms gives the 50 frames.
        return write(file, "format=plshortvideo-standin/1\nwidth=" + width + "\nheight=" + height + "\nbitrate=" + bitrate
                + "\nrotation=" + rotation + "\nfps=25\nduration=2000\nframeCount=50\n");
    }
}
