/*
 * Drives MainActivity's picture and edit buttons through the PictureSelectorActivity picker under
 * Robolectric. The test files are written into the public DCIM and Movies folders with set
 * modification times, so the picker's newest-first order is known. Ticking three images sends
 * their paths to PicCutActivity. Ticking one video sends a VideoConfig with its size, bitrate and
 * angle to EditActivity. Ticking two videos shows a CustomProgressDialog while they are composed
 * into Config.COMPOSE_FILE_PATH, which the editor then receives; cancelling the dialog must leave
 * neither the editor started nor the output file written. The picker's result is delivered back to
 * main by hand with receiveResult.
 */
package com.ralledor.shortvideo;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.ralledor.shortvideo.AppTests.video;
import static com.ralledor.shortvideo.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.ralledor.shortvideo.ui.activity.EditActivity;
import com.ralledor.shortvideo.ui.activity.MainActivity;
import com.ralledor.shortvideo.ui.activity.PicCutActivity;
import com.ralledor.shortvideo.ui.bean.VideoConfig;
import com.ralledor.shortvideo.widget.CustomProgressDialog;
import com.ralledor.shortvideo.ybutils.Config;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Main's picture and edit buttons: the picker, then the cut screen, the editor or the compose first. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * Built fresh in setUp with all three permissions granted, so the buttons open the picker
     * instead of only toasting.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppTests.grant(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Writes a one-character file under a public folder and sets its modification time, which
     * decides its place in the picker's order.
     */
    private static File publicFile(String folder, String name, long modified) throws Exception {
        File file = AppTests.write(new File(Environment.getExternalStoragePublicDirectory(folder), name), "x");
        file.setLastModified(modified);
        return file;
    }

    /** Clicks the button, ticks the picker's first items (newest first) and hands its result back to main. */
    private void pick(int buttonId, int ticks) {
        // The click must start the picker for a result. Its request intent is used both to build
        // the picker and to route the result back to main.
        main.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, request.intent).setup().get();
        GridView grid = picker.findViewById(R.id.picture_grid);
        for (int i = 0; i < ticks; i++) {
            // Ticks positions 0 to ticks-1, which are the newest items.
            grid.performItemClick(null, i, i);
        }
        picker.findViewById(R.id.picture_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not pass results between activities on its own, so the picker's result
        // intent is handed to main together with the original request.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void picturesOpenTheCutScreenWithTheTickedPaths() throws Exception {
        List<String> newestFirst = new ArrayList<>();
        // Counts down so that img3, with time 400000, is added first and img0, with 100000, last.
        // The list then holds paths newest first, matching the grid's order.
        for (int i = 3; i >= 0; i--) {
            newestFirst.add(publicFile(Environment.DIRECTORY_DCIM, "img" + i + ".png", 100000L * (i + 1)).getPath());
        }
        main.findViewById(R.id.btn_picture).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, gallery).setup().get();
        GridView grid = picker.findViewById(R.id.picture_grid);
        assertEquals(4, grid.getCount()); // images only
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertFalse(picker.findViewById(R.id.picture_done).isEnabled()); // at least 3
        // The third tick reaches the minimum of three, so done can be pressed.
        grid.performItemClick(null, 2, 2);
        picker.findViewById(R.id.picture_done).performClick();
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        Intent cut = shadowOf(main).getNextStartedActivity();
        assertEquals(PicCutActivity.class.getName(), cut.getComponent().getClassName());
        // The cut screen receives the three newest paths, img3 to img1, in ticked order under
        // key_album_list.
        assertEquals(newestFirst.subList(0, 3), cut.getStringArrayListExtra("key_album_list"));
        PicCutActivity screen = Robolectric.buildActivity(PicCutActivity.class, cut).setup().get();
        // Staying open shows the cut screen accepted the list.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void oneVideoOpensTheEditorWithItsConfig() throws Exception {
        // A 720x1280 clip with bitrate 2000000 and angle 90; the same four values are expected
        // back in the VideoConfig below.
        File clip = video(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4"), 720, 1280, 2000000, 90);
        pick(R.id.btn_edit, 1);

        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        VideoConfig config = (VideoConfig) edit.getSerializableExtra("KEY_VIDEO");
        // Path, size, bitrate and angle are joined into one string, so a single assertion reports
        // every mismatched field.
        assertEquals(clip.getPath() + " 720x1280 2000000 90",
                config.getPath() + " " + config.getWidth() + "x" + config.getHeight() + " " + config.getBitratePos() + " " + config.getAngle());
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, edit).setup();
        assertFalse(editor.get().isFinishing());
    }

    @Test
    public void twoVideosAreComposedFirstAndCancellingStopsTheCompose() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File a = video(new File(movies, "a.mp4"), 720, 1280, 2000000, 0);
        File b = video(new File(movies, "b.mp4"), 720, 1280, 2000000, 0);
        // a is newer, so it is the first item and is ticked first. The source order checked below
        // follows from this.
        a.setLastModified(200000);
        b.setLastModified(100000);
        pick(R.id.btn_edit, 2);
        Dialog progress = ShadowDialog.getLatestDialog(); // shown at once; the compose reports later
        assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());

        // A one-slot array lets the lambda keep the editor's intent while other started intents
        // are drained and skipped.
        Intent[] edit = new Intent[1];
        waitFor(() -> { // the picker's intent may still be queued before the editor's
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null && EditActivity.class.getName().equals(started.getComponent().getClassName())) {
                edit[0] = started;
            }
            return edit[0] != null;
        });
        // The editor is handed the composed output, not either source.
        assertEquals(Config.COMPOSE_FILE_PATH, ((VideoConfig) edit[0].getSerializableExtra("KEY_VIDEO")).getPath());
        Properties composed = new Properties();
        // The composed file is read as properties. Its source.0 and source.1 entries list the
        // inputs in order.
        try (FileReader reader = new FileReader(Config.COMPOSE_FILE_PATH)) {
            composed.load(reader);
        }
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), Arrays.asList(composed.getProperty("source.0"), composed.getProperty("source.1")));
        // The dialog is dismissed once the compose has finished.
        assertFalse(progress.isShowing());

        // again, cancelled at once: no editor
        new File(Config.COMPOSE_FILE_PATH).delete();
        // Repeats with the output removed, so a file existing afterwards could only come from this
        // second compose.
        pick(R.id.btn_edit, 2);
        assertTrue(progress.isShowing());
        // Cancelled at once, while the dialog is still showing and before the compose can report
        // back.
        progress.cancel();
        waitFor(() -> !progress.isShowing());
        // A short real-time wait gives a compose that kept running the chance to start the editor
        // or write its file.
        Thread.sleep(500);
        // Only picker intents may remain in the queue; an editor intent here would fail the test.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertEquals(PictureSelectorActivity.class.getName(), started.getComponent().getClassName());
        }
        assertFalse(new File(Config.COMPOSE_FILE_PATH).exists());
    }
}
