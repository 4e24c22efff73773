/*
 * Checks MainActivity's first-start storage work under Robolectric. With write permission granted,
 * default_mv.png and every MV file named in the plsMVs.json asset must appear in
 * Config.VIDEO_MV_DIR, byte-for-byte equal to the assets under mvs/, and the cache folder must be
 * gone. With the permission denied, the cache file survives and no MV folder is made. In that case
 * each of the three buttons only toasts and asks for permissions. Each test starts from an empty
 * app folder holding one leftover cache file.
 */
package com.ralledor.shortvideo;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.ralledor.shortvideo.AppTests.grant;
import static com.ralledor.shortvideo.AppTests.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.ralledor.shortvideo.ui.activity.MainActivity;
import com.ralledor.shortvideo.ybutils.Config;
import com.ralledor.shortvideo.ybutils.FileDeleteUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Main's first start: the MV assets copied and the cache cleared, only with the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A file planted in the cache folder. Whether it still exists afterwards tells whether the
     * cache clear ran.
     */
    private final File cached = new File(Config.VIDEO_STORAGE_CACHE_DIR, "section-1.mp4");

    @Before
    public void setUp() throws Exception {
        // Deleting first and then writing leaves exactly one known file under the app folder at
        // the start of each test.
        FileDeleteUtils.deleteDirectory(Config.APP_DIR); // Config's folders outlive one test's storage
        AppTests.write(cached, "left over");
    }

    /**
     * Reads a packaged asset fully through the application's AssetManager; try-with-resources
     * closes the stream.
     */
    private static byte[] asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void firstStartCopiesTheMvsAndClearsTheCache() throws Exception {
        grant(WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();

        // The expected names are built from the plsMVs.json asset: each entry's cover, color and
        // alpha file names, plus the default cover.
        JSONArray mvs = new JSONArray(new String(asset("plsMVs.json"), "UTF-8"));
        List<String> names = new ArrayList<>(Collections.singletonList("default_mv.png"));
        for (int i = 0; i < mvs.length(); i++) {
            for (String key : new String[]{"coverDir", "colorDir", "alphaDir"}) {
                names.add(mvs.getJSONObject(i).getString(key));
            }
        }
        // the copy runs off the main thread, in the assets' own order
        waitFor(() -> names.stream().allMatch(name -> {
            try {
                // Polls on length only, because a file still being written is shorter than its
                // asset. A missing asset or a read error counts as not ready yet.
                return new File(Config.VIDEO_MV_DIR, name).length() == asset("mvs/" + name).length;
            } catch (Exception e) {
                return false;
            }
        }));
        // Once every length matches, the full bytes are compared, and the file name is given as
        // the failure message.
        for (String name : names) {
            assertArrayEquals(name, asset("mvs/" + name), Files.readAllBytes(new File(Config.VIDEO_MV_DIR, name).toPath()));
        }
        // The whole cache folder is removed, not just emptied.
        assertFalse(new File(Config.VIDEO_STORAGE_CACHE_DIR).exists());
    }

    @Test
    public void withoutPermissionsNothingIsCopiedAndTheButtonsOnlyToast() throws Exception {
        AppTests.denyToPackageManager(WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fixed real-time wait for any background copy to have run. With the permission missing,
        // none should start, so the checks below see the untouched state.
        Thread.sleep(200);
        assertTrue(cached.exists());
        assertFalse(new File(Config.VIDEO_MV_DIR).exists());

        int toasts = ShadowToast.shownToastCount(); // Umeng's start may toast too
        main.findViewById(R.id.btn_record).performClick();
        main.findViewById(R.id.btn_picture).performClick();
        main.findViewById(R.id.btn_edit).performClick();
        // Each of the three clicks adds exactly one toast, counted from the baseline taken above.
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        assertEquals("请检查相关权限", ShadowToast.getTextOfLatestToast());
        // the checker asked for all three; no screen and no picker opened
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        // Empties the started-activity queue, requiring every entry to carry the
        // permission-request action.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
        }
    }
}
