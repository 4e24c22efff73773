/*
 * Drives the video editor and the result screen with a fake source video, a small text file
 * written by AppTests.video. The edited output is read back as Java properties naming the filter,
 * MV, speed, texts and watermark. The helpers open the editor with a VideoConfig, tap list items
 * and buttons, add a text and save through Next. Saving waits for the progress dialog to close and
 * for the result screen to be requested. result then starts that screen from the recorded intent.
 * setUp writes a fresh 720x1280 source, deletes any earlier output and creates the two MV images.
 */
package com.ralledor.shortvideo;

import static com.ralledor.shortvideo.AppTests.video;
import static com.ralledor.shortvideo.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.ralledor.shortvideo.ui.activity.EditActivity;
import com.ralledor.shortvideo.ui.activity.ResultActivity;
import com.ralledor.shortvideo.ui.bean.VideoConfig;
import com.ralledor.shortvideo.widget.CustomProgressDialog;
import com.ralledor.shortvideo.widget.StrokedTextView;
import com.ralledor.shortvideo.widget.TextSelectorPanel;
import com.ralledor.shortvideo.ybutils.Config;
import com.ralledor.shortvideo.ybutils.DpToPxAndPxToDp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The editor (filter, MV, speed, text, watermark, save) and the result screen (play, save, share, home). */
@RunWith(RobolectricTestRunner.class)
public class EditTest {
    /**
     * Rewritten before every test by setUp.
     */
    private File source;

    @Before
    public void setUp() throws Exception {
        source = video(new File(Config.APP_DIR, "source.mp4"), 720, 1280, 2000000, 0);
        // Removes output left by an earlier test, so save reads only this test's file and the
        // cancel test can check that none appears.
        new File(Config.EDITED_FILE_PATH).delete();
        for (String mv : new String[]{"sunset_color.png", "sunset_alpha.png"}) { // as the main screen copies them
            AppTests.write(new File(Config.VIDEO_MV_DIR, mv), "mv");
        }
    }

    private EditActivity edit(int width, int angle) {
        // Only the width and the angle vary between tests; the path and the other arguments are
        // fixed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("KEY_VIDEO", new VideoConfig(source.getPath(), width, 1280, 0, angle));
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void tapItem(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition returns null for items not laid out yet, which is why
        // the MV list needs a looper run after it opens.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static StrokedTextView addText(EditActivity edit) {
        click(edit, R.id.edit_txt);
        TextSelectorPanel panel = edit.findViewById(R.id.text_selector_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((ViewGroup) ((ViewGroup) panel.getChildAt(1)).getChildAt(0)).getChildAt(0).performClick(); // first style
        ViewGroup box = edit.findViewById(R.id.radioLayout);
        // The new text is the last child added to the preview box.
        return (StrokedTextView) box.getChildAt(box.getChildCount() - 1);
    }

    /** Next: waits for the saved file and for the result screen being started; returns the file's properties. */
    private static Properties save(EditActivity edit) throws Exception {
        click(edit, R.id.edit_next);
        // Right after Next, the latest dialog is the save's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());
        ShadowActivity shadow = shadowOf(edit);
        waitFor(() -> {
            // idleFor moves the looper clock on 100 ms each round, so timed steps of the save can
            // fire; a plain idle runs only work that is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // peek leaves the recorded start in place, so result can still take it.
            return !progress.isShowing() && shadow.peekNextStartedActivityForResult() != null;
        });
        Properties properties = new Properties();
        // Read as UTF-8, because Properties.load on a raw stream would assume ISO-8859-1 and
        // garble the Chinese text.
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(Config.EDITED_FILE_PATH), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    /** The result screen as the editor starts it, the saved file's frames known to the host's retriever. */
    private static ResultActivity result(EditActivity edit) {
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ResultActivity.class.getName(), started.intent.getComponent().getClassName());
        // The editor starts the result screen with request code 400, and the home test sends the
        // result back through it.
        assertEquals(400, started.requestCode);
        String path = started.intent.getStringExtra("MP4_PATH");
        // the no-argument getFrameAtTime() asks the retriever for time 1
        ShadowMediaMetadataRetriever.addFrame(path, 1, new PLMediaFile(path).getVideoFrameByIndex(0, true).toBitmap());
        // The result screen is built from the same intent the editor recorded.
        return Robolectric.buildActivity(ResultActivity.class, started.intent).setup().get();
    }

    @Test
    public void editThenSaveTheResult() throws Exception {
        EditActivity edit = edit(720, 0);
        View box = edit.findViewById(R.id.radioLayout);
        // The box is 70% of the container height and keeps the source's 720:1280 ratio; for
        // example, a height of 700 gives a width of 720*700/1280 = 393 in integer division.
        int height = (int) (edit.findViewById(R.id.fl_container).getHeight() * 0.7d);
        assertEquals(height, box.getLayoutParams().height);
        assertEquals(720 * height / 1280, box.getLayoutParams().width);
        RecyclerView filters = edit.findViewById(R.id.filter_list);
        assertEquals(34, filters.getAdapter().getItemCount()); // "原色" and the 33 builtin filters

        tapItem(edit, R.id.filter_list, 1); // 黑白
        click(edit, R.id.edit_mv);
        shadowOf(Looper.getMainLooper()).idle(); // the list lays out
        tapItem(edit, R.id.mv_list, 1); // 落日
        click(edit, R.id.edit_speed);
        click(edit, R.id.fast_speed_text);
        // The toast confirms fast mode, which is saved as speed 1.5 below.
        assertEquals("已选择 快 模式，点击下一步看效果", ShadowToast.getTextOfLatestToast());
        assertEquals("短视频", addText(edit).getText().toString());

        Properties saved = save(edit);
        assertEquals("blackwhite", saved.getProperty("filter"));
        // The MV paths point at the two files setUp wrote.
        assertEquals(Config.VIDEO_MV_DIR + "sunset_color.png", saved.getProperty("mv.color"));
        assertEquals(Config.VIDEO_MV_DIR + "sunset_alpha.png", saved.getProperty("mv.alpha"));
        assertEquals("1.5", saved.getProperty("speed"));
        assertEquals("短视频", saved.getProperty("text.0"));
        assertEquals("shuiyin_720", saved.getProperty("watermark"));
        // A 720-wide source gets the 720 watermark at position 0.99,0.99.
        assertEquals("0.99,0.99", saved.getProperty("watermark.position"));
        assertTrue(source.exists()); // the original is kept

        ResultActivity result = result(edit);
        VideoView player = (VideoView) ((ViewGroup) result.findViewById(R.id.video_rl)).getChildAt(0);
        // The player is 300 dp in pixels scaled by 720/1280, the source's width to height.
        assertEquals((int) (DpToPxAndPxToDp.convertDpToPixel(300) * 720 / 1280f), player.getLayoutParams().width);
        click(result, R.id.result_save);
        // Saving copies the edited file into the save folder under a timestamped name, so exactly
        // one file is there.
        File[] kept = new File(Config.VIDEO_SAVE_DIR).listFiles();
        assertEquals(1, kept.length);
        assertTrue(kept[0].getName().matches("video-\\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d\\.mp4"));
        // The copy's text equals the edited file's text.
        assertTrue(Files.readString(kept[0].toPath()).equals(Files.readString(new File(Config.EDITED_FILE_PATH).toPath())));
        Intent open = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(kept[0]), open.getData());
    }

    @Test
    public void positionZeroClearsTheFilterAndTheMvOnATurnedVideo() throws Exception {
        EditActivity edit = edit(720, 90);
        View box = edit.findViewById(R.id.radioLayout); // shown turned: 1280 wide, 720 high
        // At 90 degrees the source shows 1280 wide and 720 high, so the width is the height times
        // 1280/720.
        assertEquals(1280 * box.getLayoutParams().height / 720, box.getLayoutParams().width);
        assertEquals("原色", ((TextView) edit.findViewById(R.id.filter_list).findViewById(R.id.name)).getText());
        tapItem(edit, R.id.filter_list, 1);
        // Tapping position 0 after position 1 undoes the choice, so no filter is saved; the MV
        // list below works the same way.
        tapItem(edit, R.id.filter_list, 0);
        click(edit, R.id.edit_mv);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("None", ((TextView) edit.findViewById(R.id.mv_list).findViewById(R.id.name)).getText());
        tapItem(edit, R.id.mv_list, 1);
        tapItem(edit, R.id.mv_list, 0);
        Properties saved = save(edit);
        assertNull(saved.getProperty("filter"));
        assertNull(saved.getProperty("mv.color"));
        // An untouched speed saves as 1.0.
        assertEquals("1.0", saved.getProperty("speed"));
    }

    @Test
    public void textsAreAddedAndRemovedAndTheTipShowsOnce() throws Exception {
        EditActivity edit = edit(720, 0);
        StrokedTextView first = addText(edit);
        // Adding the first text opens a tip dialog, closed through its image view.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.imageView).performClick();
        assertFalse(tip.isShowing());
        assertNotNull(first.getBackground()); // the new text shows its border

        StrokedTextView second = addText(edit);
        assertEquals(tip, ShadowDialog.getLatestDialog()); // no second tip
        // Adding a second text hides the first text's border.
        assertNull(first.getBackground());
        click(edit, R.id.preview); // a tap on the preview hides every border
        assertNull(second.getBackground());

        // a long press on the first text asks, then removes it
        long down = SystemClock.uptimeMillis();
        // A long press is built by hand. A down event goes in, the looper runs 100 ms past the
        // long-press timeout, and then an up event with the same down time follows.
        first.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        first.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the question removes the first text from the box.
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(first.getParent());
        assertEquals(edit.findViewById(R.id.radioLayout), second.getParent());

        Properties saved = save(edit);
        assertEquals("短视频", saved.getProperty("text.0"));
        // Only the remaining text is saved, and it is saved as text.0.
        assertNull(saved.getProperty("text.1"));
    }

    @Test
    public void theWatermarkFollowsTheWidth() throws Exception {
        // Each pair is a source width and the expected watermark size. 479 gives 480 and 1000
        // gives 720, so a width maps onto one of the fixed sizes and is not copied.
        int[][] cases = {{479, 480}, {640, 640}, {1000, 720}, {1080, 1080}};
        for (int[] c : cases) {
            // Each round reads its own output, so the previous round's file is removed first.
            new File(Config.EDITED_FILE_PATH).delete();
            assertEquals("shuiyin_" + c[1], save(edit(c[0], 0)).getProperty("watermark"));
        }
    }

    @Test
    public void aCancelledSaveWritesNothingAndAMissingFileClosesTheEditor() throws Exception {
        EditActivity edit = edit(720, 0);
        click(edit, R.id.edit_next);
        // Cancelling the progress dialog stops the save.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep and one more second of looper time give a save that kept running the chance to
        // write, so the missing file below shows it stopped.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(new File(Config.EDITED_FILE_PATH).exists());
        assertNull(shadowOf(edit).getNextStartedActivityForResult());

        // With the source gone, the editor finishes during create.
        source.delete();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("KEY_VIDEO", new VideoConfig(source.getPath(), 720, 1280, 0, 0));
        assertTrue(Robolectric.buildActivity(EditActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void homeReturnsEventCode200AndShareSendsTheFile() throws Exception {
        EditActivity edit = edit(720, 0);
        // Home finishes the editor with RESULT_OK and eventCode 200.
        click(edit, R.id.edit_home);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(200, shadowOf(edit).getResultIntent().getIntExtra("eventCode", 0));

        edit = edit(720, 0);
        save(edit);
        // The recorded start is kept, so its intent can carry the result back to the editor after
        // result has taken it.
        ShadowActivity.IntentForResult started = shadowOf(edit).peekNextStartedActivityForResult();
        ResultActivity result = result(edit);
        click(result, R.id.result_share);
        // Share starts a chooser, and the send intent travels inside it as EXTRA_INTENT.
        Intent send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(new File(Config.EDITED_FILE_PATH)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(result, R.id.result_home);
        assertTrue(result.isFinishing());
        assertEquals(200, shadowOf(result).getResultIntent().getIntExtra("eventCode", 0));
        // Hands the result screen's code and intent to the editor as Android would on return.
        shadowOf(edit).receiveResult(started.intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertTrue(edit.isFinishing()); // the editor closes too
        assertEquals(200, shadowOf(edit).getResultIntent().getIntExtra("eventCode", 0));
    }
}
