/*
 * Tests VideoCutActivity with a clip that AppTests.video writes under DCIM, passed in as a
 * VideoConfig under KEY_VIDEO. start() keeps the ActivityController so a test can drive the
 * lifecycle itself. next() taps next and waits until the screen has started EditActivity and is
 * finishing, then returns the VideoConfig it passed on. Tests check the thumbnail strip and
 * preview, a ratio tab, square mode and rotation, the transcoded file read back through
 * PLMediaFile, and that leaving the screen stops the frame decoding.
 */
package com.ralledor.shortvideo.ui.activity;

import static com.ralledor.shortvideo.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralledor.shortvideo.AppTests;
import com.ralledor.shortvideo.R;
import com.ralledor.shortvideo.ui.bean.VideoConfig;
import com.ralledor.shortvideo.ybutils.Config;
import com.qiniu.pili.droid.shortvideo.PLMediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The video cut screen, started with a VideoConfig under KEY_VIDEO. */
@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {
    /**
     * Kept so a test can pause, stop and destroy the screen; screen is the same activity, taken
     * from it.
     */
    private ActivityController<VideoCutActivity> controller;
    private VideoCutActivity screen;

    private void start() throws Exception {
        File video = AppTests.video(new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4"), 720, 1280, 1000000, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class)
                .putExtra(VideoCutActivity.KEY_VIDEO, new VideoConfig(video.getPath(), 720, 1280, 0, 0));
        controller = Robolectric.buildActivity(VideoCutActivity.class, intent).setup();
        screen = controller.get();
    }

    private ImageView preview() {
        return screen.findViewById(R.id.vvPlay);
    }

    /** The preview shows frame 0's bitmap, in a drawable of its own: a thumbnail drawn sets its drawable's bounds. */
    private void assertPreviewShowsFrame0(LinearLayout thumbs) {
        Drawable thumb = thumbs.getChildAt(0).getBackground();
        // The two drawables must be different objects that share one bitmap.
        assertNotSame(thumb, preview().getDrawable());
        assertSame(((BitmapDrawable) thumb).getBitmap(), ((BitmapDrawable) preview().getDrawable()).getBitmap());
    }

    /** Taps next and waits for the editor started with the transcoded video's config. */
    private VideoConfig next() throws Exception {
        screen.findViewById(R.id.btnNext).performClick();
        // Both conditions are polled together, so the intent is read only once the screen has
        // started the editor and is finishing.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null && screen.isFinishing());
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), started.getComponent().getClassName());
        return (VideoConfig) started.getSerializableExtra("KEY_VIDEO");
    }

    @Test
    public void showsTheFramesThenTranscodesToTheChosenSizeAndAngleForTheEditor() throws Exception {
        start();
        LinearLayout thumbs = screen.findViewById(R.id.llThumbnail);
        // This clip yields two thumbnails; the second one having a background means both frames
        // have arrived.
        waitFor(() -> thumbs.getChildCount() == 2 && thumbs.getChildAt(1).getBackground() != null);
        assertPreviewShowsFrame0(thumbs); // as it arrives, before any touch

        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabLayout)).getChildAt(0);
        tabs.getChildAt(1).performClick(); // 2:3
        assertPreviewShowsFrame0(thumbs);
        int height = screen.findViewById(R.id.fl_container).getHeight();
        // The width is 2/3 of 95% of the container's height, truncated: a 1000 px container gives
        // 633 wide and 950 tall.
        assertEquals((int) (height * 0.95 * 2 / 3), preview().getLayoutParams().width);
        assertEquals((int) (height * 0.95), preview().getLayoutParams().height);
        screen.findViewById(R.id.rl90).performClick();
        assertEquals(90f, preview().getRotation(), 0f);
        assertTrue(screen.findViewById(R.id.tv90).isSelected());
        assertFalse(screen.findViewById(R.id.tv0).isSelected());

        VideoConfig config = next();
        assertEquals(Config.TRANSCODE_FILE_PATH, config.getPath());
        // With tab 2:3 the video is transcoded to 480 by 720, with bitrate position 6 and the
        // chosen angle of 90.
        assertEquals(480, config.getWidth());
        assertEquals(720, config.getHeight());
        assertEquals(6, config.getBitratePos());
        assertEquals(90, config.getAngle());
        // Reading the file back shows the size, bitrate and rotation were written into the video,
        // not only passed in the config.
        PLMediaFile file = new PLMediaFile(config.getPath());
        assertEquals(480, file.getVideoWidth());
        assertEquals(720, file.getVideoHeight());
        assertEquals(2500 * 1000, file.getVideoBitrate());
        assertEquals(90, file.getVideoRotation());
    }

    @Test
    public void squareModeGivesASquarePreviewAndASquareVideo() throws Exception {
        start();
        screen.findViewById(R.id.rbSquare).performClick();
        assertEquals(preview().getLayoutParams().height, preview().getLayoutParams().width);

        VideoConfig config = next();
        assertEquals(480, config.getWidth());
        assertEquals(480, config.getHeight());
        // Square mode gives 480 by 480 with bitrate position 4, and angle 0 because no rotation
        // row was tapped.
        assertEquals(4, config.getBitratePos());
        assertEquals(0, config.getAngle());
    }

    @Test
    public void leavingTheScreenStopsTheFrameDecoding() throws Exception {
        List<Runnable> decoding = new ArrayList<>();
        // AsyncTask work is collected into the list instead of being run, so the decoding stays
        // queued until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(decoding::add); // the decoding waits until the screen is left
        start();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the screen queues exactly one decoding task.
        assertEquals(1, decoding.size());
        controller.pause().stop().destroy();
        // The queued decoding runs only after the screen has been destroyed.
        decoding.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The first thumbnail view exists but has no background, so the decoded frame was never
        // applied to it.
        assertNull(((LinearLayout) screen.findViewById(R.id.llThumbnail)).getChildAt(0).getBackground());
    }
}
