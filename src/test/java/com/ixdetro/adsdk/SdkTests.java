package com.ixdetro.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.lang.reflect.Field;

import com.bumptech.glide.Glide;
import com.ixdetro.adsdk.utils.JUtils;
import com.ralledor.shortvideo.AppTests;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Shared steps of the SDK tests: the stand-in server, a fresh SDK start. */
public final class SdkTests {
    public static final String SERVER = "http://127.0.0.1:" + StandInServer.PORT;
    public static StandInServer server;
    public static Application app;

    /** Starts the server; the SDK holds this test's app, no configs of the app's own, storage granted. */
    public static StandInServer start() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        JUtils.init(app);
        Glide.tearDown(); // images are fetched again, not taken from an earlier test's cache
        // An empty builder replaces any local configs an earlier test set.
        new JAdConf.Builder().build();
        // Clears the flag an earlier test may have left set (see pullingField).
        setPulling(false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return server;
    }

    /** The program's start, then waits until the server config is applied and the nova ads are pulled. */
    public static void startSdk() throws Exception {
        JAdSDK.get().init(app);
        // A present interstitial config shows the server config is applied. A pull still running
        // means the nova ads are not in yet.
        AppTests.waitFor(() -> JAdConf.getServerInterstitialConf(app) != null && !pulling());
    }

    public static boolean logged(String request) {
        return server.requests().stream().anyMatch(r -> r.startsWith(request));
    }

    // A test that ends while a pull is answered leaves NovaManager's flag set: the next test starts clear.
    private static Field pullingField() throws Exception {
        // The field names are read by reflection, so renaming them in NovaManager breaks these
        // tests at run time, not at compile time.
        Field field = Class.forName("com.ixdetro.adsdk.proxyimpl.NovaManager").getDeclaredField("isPulling");
        field.setAccessible(true);
        return field;
    }

    private static Object novaManager() throws Exception {
        Field field = Class.forName("com.ixdetro.adsdk.proxyimpl.NovaManager").getDeclaredField("instance");
        field.setAccessible(true);
        return field.get(null);
    }

    static boolean pulling() {
        try {
            return pullingField().getBoolean(novaManager());
        } catch (Exception e) {
            // Turned unchecked so the method fits a BooleanSupplier lambda.
            throw new IllegalStateException(e);
        }
    }

    private static void setPulling(boolean value) throws Exception {
        pullingField().setBoolean(novaManager(), value);
    }
}
