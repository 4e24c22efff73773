/*
 * Exercises PicCutActivity, which takes picture paths under key_album_list, with native graphics
 * so the solid colours drawn into test PNGs can be read back from previews and thumbnails.
 * pictures() writes the PNGs and removes earlier compose and transcode outputs, open() launches
 * the screen, and tests then set range handles, ratio tabs, square mode or rotation before tapping
 * next. Tests expect next to compose the chosen pictures into Config.COMPOSE_FILE_PATH, transcode
 * that into Config.TRANSCODE_FILE_PATH and start EditActivity, and they read both files as
 * Properties to check sources, size, bitrate and rotation. cancelOnceStarted holds the main
 * message queue's lock so the progress dialog can be cancelled while a step is still running.
 */
package com.ralledor.shortvideo.ui.activity;

import static com.ralledor.shortvideo.AppTests.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralledor.shortvideo.R;
import com.ralledor.shortvideo.ui.bean.VideoConfig;
import com.ralledor.shortvideo.ybutils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** The picture screen: pictures -> composed -> transcoded -> editor, and its range, ratio, rotation and cancel rules. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels tell which picture a preview or thumbnail shows
@RunWith(RobolectricTestRunner.class)
public class PicCutActivityTest {

    private static int colour(int picture) {
        // Opaque blue 0xC0 with red set to picture * 40: picture 1 gives 0xFF2800C0 and picture 3
        // gives 0xFF7800C0. The colours stay distinct for pictures 0 to 6, where red is at most
        // 240.
        return 0xFF0000C0 | (picture * 40) << 16;
    }

    /** Solid-colour PNGs in the public Pictures folder, as the picker hands them on. */
    private static ArrayList<String> pictures(int count) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs creates the public Pictures folder, which may not exist yet in a fresh test
        // environment.
        dir.mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "p" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour(i));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the centre pixel read back later equals colour(i) exactly.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getAbsolutePath());
        }
        // Earlier outputs are deleted so existence checks and reads see only files written by the
        // current test.
        new File(Config.COMPOSE_FILE_PATH).delete();
        new File(Config.TRANSCODE_FILE_PATH).delete();
        return paths;
    }

    private static PicCutActivity open(ArrayList<String> pictures) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicCutActivity.class)
                .putStringArrayListExtra("key_album_list", pictures);
        return Robolectric.buildActivity(PicCutActivity.class, intent).setup().get();
    }

    /** The colour an image view shows (0 before Glide has set a bitmap). */
    private static int shown(ImageView view) {
        Drawable d = view.getDrawable();
        // Any drawable that is not a bitmap counts as 0, which no colour() value equals because
        // those all have alpha 0xFF.
        if (!(d instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Reads the centre pixel, so scaling or cropping at the edges does not change the result.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static Properties video(String path) throws Exception {
        Properties p = new Properties();
        // Read as UTF-8 so non-ASCII picture paths load as written.
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    private static void clickTab(PicCutActivity activity, int position) {
        // The tab layout's first child is the strip holding one view per tab, in title order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabLayout)).getChildAt(0);
        tabs.getChildAt(position).performClick();
    }

    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float x = action == MotionEvent.ACTION_DOWN ? from : to;
            // All three events share one timestamp; DOWN is at from, MOVE and UP are at to, and
            // each is at the view's vertical centre.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, view.getHeight() / 2f, 0));
        }
        // Runs whatever the drag posted so the handle's new position is applied before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ProgressDialog dialog() {
        // The most recent dialog is expected to be the screen's progress dialog; any other dialog
        // type would fail the cast.
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void nextComposesTheChosenPicturesTranscodesAndOpensTheEditor() throws Exception {
        ArrayList<String> pictures = pictures(3);
        PicCutActivity activity = open(pictures);
        clickTab(activity, 2); // 9:16
        activity.findViewById(R.id.rl90).performClick();

        activity.findViewById(R.id.btnNext).performClick();
        waitFor(activity::isFinishing);

        Properties composed = video(Config.COMPOSE_FILE_PATH);
        for (int i = 0; i < 3; i++) {
            assertEquals(pictures.get(i), composed.getProperty("source." + i));
            // Each picture is composed with a 1900 duration and an 800 transition.
            assertEquals("1900", composed.getProperty("source." + i + ".duration"));
            assertEquals("800", composed.getProperty("source." + i + ".transition"));
        }
        // Exactly the three given pictures are used, with no fourth source.
        assertNull(composed.getProperty("source.3"));
        assertEquals("720", composed.getProperty("width"));
        assertEquals("1280", composed.getProperty("height"));
        assertEquals("4000000", composed.getProperty("bitrate"));
        // The composed file keeps rotation 0; the chosen 90 degrees appears only in the transcoded
        // file.
        assertEquals("0", composed.getProperty("rotation"));
        Properties transcoded = video(Config.TRANSCODE_FILE_PATH);
        assertEquals(pictures.get(2), transcoded.getProperty("source.2"));
        assertEquals("720", transcoded.getProperty("width"));
        assertEquals("1280", transcoded.getProperty("height"));
        assertEquals("4000000", transcoded.getProperty("bitrate"));
        assertEquals("90", transcoded.getProperty("rotation"));

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        VideoConfig config = (VideoConfig) edit.getSerializableExtra("KEY_VIDEO");
        assertEquals(Config.TRANSCODE_FILE_PATH, config.getPath());
        assertEquals(720, config.getWidth());
        assertEquals(1280, config.getHeight());
        assertEquals(7, config.getBitratePos());
        // The editor gets the transcoded file, with the same size and the chosen angle as the file
        // itself.
        assertEquals(90, config.getAngle());
        // The progress dialog is closed once the editor has started.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void handlesChooseFirstAndLastPictureAndPreviewThePictureUnderTheMovedHandle() throws Exception {
        ArrayList<String> pictures = pictures(5);
        PicCutActivity activity = open(pictures);
        ImageView preview = activity.findViewById(R.id.vvPlay);
        ViewGroup strip = activity.findViewById(R.id.llThumbnail);
        waitFor(() -> { // one thumbnail per picture, and the first picture previewed
            for (int i = 0; i < strip.getChildCount(); i++) {
                // Each thumbnail must show its own picture's colour, in list order.
                if (shown((ImageView) strip.getChildAt(i)) != colour(i)) {
                    return false;
                }
            }
            return strip.getChildCount() == 5 && shown(preview) == colour(0);
        });

        View handles = activity.findViewById(R.id.thumbnailView);
        float width = strip.getWidth();
        drag(handles, 0, width * 0.33f); // left handle to a third: picture (0.33 * 4) -> 1
        waitFor(() -> shown(preview) == colour(1));
        drag(handles, width, width * 0.85f); // right handle: picture (0.85 * 4) -> 3
        waitFor(() -> shown(preview) == colour(3));

        activity.findViewById(R.id.btnNext).performClick();
        waitFor(activity::isFinishing);
        Properties composed = video(Config.COMPOSE_FILE_PATH);
        // The range includes both handle positions: pictures 1 to 3 become sources 0 to 2, and
        // pictures 0 and 4 are left out.
        assertEquals(pictures.get(1), composed.getProperty("source.0"));
        assertEquals(pictures.get(2), composed.getProperty("source.1"));
        assertEquals(pictures.get(3), composed.getProperty("source.2"));
        assertNull(composed.getProperty("source.3"));
    }

    @Test
    public void ratioTabsAndSquareModeResizeThePreviewAndTheVideo() throws Exception {
        PicCutActivity activity = open(pictures(1));
        String[] titles = activity.getResources().getStringArray(R.array.preview_size_level_tips);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabLayout)).getChildAt(0);
        // One tab per title in preview_size_level_tips, each showing that title.
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.tv_tab_title)).getText().toString());
        }
        View preview = activity.findViewById(R.id.vvPlay);
        int container = activity.findViewById(R.id.fl_container).getHeight();
        // Width-to-height ratios indexed by tab: 0 is 3:4, 1 is 2:3 and 2 is 9:16.
        float[] ratios = {3 / 4f, 2 / 3f, 9 / 16f};
        // The order 1, 2, 0 makes each tap change the ratio from the one before.
        for (int tab : new int[]{1, 2, 0}) {
            clickTab(activity, tab);
            // The preview's height is 95% of the container's; with a 1000 px container, tab 1
            // gives 950 tall and about 633 wide, and the 1 px tolerance absorbs the truncation.
            assertEquals((int) (container * 0.95), preview.getLayoutParams().height);
            assertEquals(container * 0.95 * ratios[tab], preview.getLayoutParams().width, 1.0);
        }

        activity.findViewById(R.id.rbSquare).performClick();
        assertEquals(preview.getLayoutParams().height, preview.getLayoutParams().width);
        clickTab(activity, 1);
        // Square mode keeps width equal to height even after another ratio tab is chosen.
        assertEquals(preview.getLayoutParams().height, preview.getLayoutParams().width);

        activity.findViewById(R.id.btnNext).performClick();
        waitFor(activity::isFinishing);
        Properties transcoded = video(Config.TRANSCODE_FILE_PATH);
        assertEquals("480", transcoded.getProperty("width"));
        assertEquals("480", transcoded.getProperty("height"));
        // A square result is transcoded at 480 by 480 with a 2500000 bitrate.
        assertEquals("2500000", transcoded.getProperty("bitrate"));
    }

    @Test
    public void rotationRowsRotateThePreviewAndMarkOneLabel() throws Exception {
        PicCutActivity activity = open(pictures(1));
        int[] rows = {R.id.rl0, R.id.rl90, R.id.rl180, R.id.rl270};
        int[] labels = {R.id.tv0, R.id.tv90, R.id.tv180, R.id.tv270};
        View preview = activity.findViewById(R.id.vvPlay);
        // -1 taps nothing, so the first pass checks the state the screen opens in.
        for (int chosen : new int[]{-1, 3, 1, 2, 0}) {
            if (chosen >= 0) {
                activity.findViewById(rows[chosen]).performClick();
                // Each row rotates the preview by 90 degrees times its index, so rl270 gives 270.
                assertEquals(90f * chosen, preview.getRotation(), 0f);
            }
            for (int i = 0; i < labels.length; i++) {
                TextView label = activity.findViewById(labels[i]);
                // Math.max turns -1 into 0, so row 0's label is expected to be marked before any
                // tap.
                boolean marked = i == Math.max(chosen, 0);
                assertEquals(marked, label.isSelected());
                // The marked label is both selected and bold, and every other label is neither.
                assertEquals(marked, label.getTypeface() != null && label.getTypeface().isBold());
            }
        }
    }

    /**
     * Cancels the dialog as the user would, as soon as an engine step has started: this holds the main queue's
     * lock from the step's start until the cancel is handled, so the step's thread (which reports through that
     * queue) cannot run ahead and finish first.
     */
    private static void cancelOnceStarted(BooleanSupplier started) throws InterruptedException {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            // At most 500 tries of 20 ms each, about 10 s, before the step counts as never
            // started.
            for (int i = 0; !started.getAsBoolean(); i++) {
                assertTrue("step not started", i < 500);
                // wait releases the queue's lock while it waits, so the step's thread can post,
                // then takes the lock back before idling.
                queue.wait(20); // lets the other threads post
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Backing out of the dialog is the user's way to cancel; idling inside the lock
            // handles it before the step can report.
            dialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(400); // longer than a whole step
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void cancellingTheDialogCancelsTheRunningStep() throws Exception {
        PicCutActivity activity = open(pictures(2));
        // The presenter's private videoComposer field is read by reflection; a non-null value
        // shows composing has begun.
        Field composer = PresenterPic.class.getDeclaredField("videoComposer");
        composer.setAccessible(true);
        activity.findViewById(R.id.btnNext).performClick();
        cancelOnceStarted(() -> { // while composing
            try {
                return composer.get(activity.getMvpPresenter()) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Cancelled while composing, the step leaves no composed file behind.
        assertFalse(new File(Config.COMPOSE_FILE_PATH).exists());

        // A second tap composes fully and is then cancelled once the dialog shows the transcoding
        // message.
        activity.findViewById(R.id.btnNext).performClick();
        cancelOnceStarted(() -> "正在转码，请稍后...".contentEquals(shadowOf(dialog()).getMessage()));
        assertTrue(new File(Config.COMPOSE_FILE_PATH).exists());
        assertFalse(new File(Config.TRANSCODE_FILE_PATH).exists());
        assertFalse(activity.isFinishing());
        // Cancelling the transcode leaves the screen open and starts no editor.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
