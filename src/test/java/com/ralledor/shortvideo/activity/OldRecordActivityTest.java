/*
 * Drives RecordActivity under Robolectric by button ids, with the main looper's clock setting how
 * long each recorded section lasts. start() opens it through RecordActivity.launch from a plain
 * caller and keeps it in screen, which click, section and finish all read, so every test calls
 * start() first. finish() waits for the for-result start of EditActivity. recorded() then reads
 * the properties file at Config.RECORD_FILE_PATH, so tests check both the editor intent's extras
 * and the stored speed, beauty, mute, flash, camera and section length.
 */
package com.ralledor.shortvideo.activity;

import static com.ralledor.shortvideo.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralledor.shortvideo.R;
import com.ralledor.shortvideo.ui.activity.EditActivity;
import com.ralledor.shortvideo.ui.bean.VideoConfig;
import com.ralledor.shortvideo.ybutils.Config;

import java.io.File;
import java.io.FileReader;
import java.time.Duration;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The older record screen (activity.RecordActivity), started by its own launch(Context). */
@RunWith(RobolectricTestRunner.class)
public class OldRecordActivityTest {
    /**
     * Set only by start(); click, section and finish use it, so calling them before start() fails
     * on a null screen.
     */
    private RecordActivity screen;

    private RecordActivity start() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // launch starts the screen for a result, which the caller's shadow records in both its
        // started list and its for-result list.
        RecordActivity.launch(caller);
        // Takes that start off the for-result list; the next line takes the intent itself from the
        // plain list.
        shadowOf(caller).getNextStartedActivityForResult(); // the same start, in the for-result list
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // setup() creates, starts, resumes and shows the activity, so its views can be found and
        // clicked at once.
        return screen = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
    }

    /**
     * Returns the clicked view so a test can check its selected state, colour or alpha right after
     * the tap.
     */
    private View click(int id) {
        View view = screen.findViewById(id);
        view.performClick();
        return view;
    }

    /** Taps record, lets ms of clock time pass, taps record again. */
    private void section(long ms) {
        click(R.id.record_record);
        // idleFor advances the paused looper's clock and runs what falls due, so the section lasts
        // exactly ms of simulated time: 2000 at normal speed is stored as sections 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        click(R.id.record_record);
    }

    /** Taps finish and waits for the joined file's editor intent. */
    private ShadowActivity.IntentForResult finish() throws Exception {
        click(R.id.record_finish);
        ShadowActivity shadow = shadowOf(screen);
        // The editor start is polled for rather than read at once; peek leaves it on the list, so
        // the next line can still take it.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult();
    }

    /**
     * Re-reads the file on each call, so two calls in one assert see the same stored recording.
     */
    private static Properties recorded() throws Exception {
        Properties video = new Properties();
        try (FileReader reader = new FileReader(Config.RECORD_FILE_PATH)) {
            video.load(reader);
        }
        return video;
    }

    @Test
    public void recordsASectionThenOpensTheEditorAndClosesOnItsHomeResult() throws Exception {
        start();
        View record = click(R.id.record_record);
        assertTrue(record.isSelected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        click(R.id.record_record);
        assertFalse(record.isSelected());

        ShadowActivity.IntentForResult started = finish();
        assertEquals(EditActivity.class.getName(), started.intent.getComponent().getClassName());
        // The editor is started with request code 400; receiveResult later answers that same
        // intent.
        assertEquals(400, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("KEY_WATER_ON", false));
        VideoConfig config = (VideoConfig) started.intent.getSerializableExtra("KEY_VIDEO");
        assertEquals(Config.RECORD_FILE_PATH, config.getPath());
        assertEquals("2000", recorded().getProperty("sections"));
        // The width passed to the editor matches the width stored with the recording.
        assertEquals(Integer.parseInt(recorded().getProperty("width")), config.getWidth());

        // A result without eventCode keeps the screen open; only the result carrying eventCode 200
        // finishes it.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertFalse(screen.isFinishing());
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("eventCode", 200));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void speedBeautyMuteLightAndWatermarkGoIntoTheRecording() throws Exception {
        start();
        View panel = screen.findViewById(R.id.record_speed);
        // The speed panel starts hidden, and btn_speed shows it.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        click(R.id.btn_speed);
        assertEquals(View.VISIBLE, panel.getVisibility());
        TextView fast = (TextView) click(R.id.fast_speed_text);
        assertEquals(screen.getColor(R.color.speedTextSelected), fast.getCurrentTextColor());
        assertEquals(screen.getColor(R.color.speedTextNormal),
                ((TextView) screen.findViewById(R.id.normal_speed_text)).getCurrentTextColor());
        assertFalse(click(R.id.record_beauty).isSelected());
        assertTrue(click(R.id.btn_mute).isSelected());
        assertTrue(click(R.id.btn_light).isSelected());
        assertTrue(click(R.id.btn_water).isSelected()); // selected = watermark off

        section(2000);
        click(R.id.slow_speed_text); // no speed change once a section is recorded
        assertEquals("已经拍摄视频，无法再设置拍摄倍数！", ShadowToast.getTextOfLatestToast());
        // This second section is the one the following delete tap removes, so only the first
        // section's length is stored.
        section(1000);
        click(R.id.record_delete);

        ShadowActivity.IntentForResult started = finish();
        assertFalse(started.intent.getBooleanExtra("KEY_WATER_ON", true));
        Properties video = recorded();
        assertEquals("3000", video.getProperty("sections")); // 2 s at 1.5x; the 1.5 s section was deleted
        assertEquals("1.5", video.getProperty("speed"));
        assertEquals("0.05,0.05,0.05", video.getProperty("beauty"));
        assertEquals("true", video.getProperty("mute"));
        assertEquals("true", video.getProperty("flash"));

        // the editor started from that intent saves without the watermark
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, started.intent).setup().get();
        edit.findViewById(R.id.edit_next).performClick();
        // The editor's save is polled for until the edited file exists.
        waitFor(() -> new File(Config.EDITED_FILE_PATH).exists());
        Properties edited = new Properties();
        try (FileReader reader = new FileReader(Config.EDITED_FILE_PATH)) {
            edited.load(reader);
        }
        assertEquals("3000", edited.getProperty("sections"));
        // Because the editor got KEY_WATER_ON false, the edited file has no watermark key at all.
        assertNull(edited.getProperty("watermark"));
    }

    @Test
    public void cameraAndButtonsAreIgnoredWhenTheyDoNotApply() throws Exception {
        start();
        View light = screen.findViewById(R.id.btn_light);
        click(R.id.btn_light);
        click(R.id.switch_camera); // front camera: the light goes off and dims
        assertFalse(light.isSelected());
        // On the front camera the light button is drawn at 0.4 alpha, and tapping it leaves it
        // unselected.
        assertEquals(0.4f, light.getAlpha(), 0.001f);
        click(R.id.btn_light);
        assertFalse(light.isSelected());

        // With no section recorded, this tap starts no editor; the null check further down covers
        // it together with the taps made while recording.
        click(R.id.record_finish); // nothing recorded yet
        click(R.id.record_record);
        click(R.id.switch_camera); // ignored while recording
        assertEquals(0.4f, light.getAlpha(), 0.001f);
        click(R.id.record_delete); // ignored while recording
        click(R.id.record_finish); // ignored while recording
        // These 500 ms form the only section, since the next record tap stops it; finish later
        // stores sections 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        click(R.id.record_record);

        finish();
        assertEquals("500", recorded().getProperty("sections"));
        // The camera stays on the front facing chosen before recording started.
        assertEquals("CAMERA_FACING_FRONT", recorded().getProperty("camera"));
    }

    @Test
    public void aSectionStoppedAtTheMaximumCanBeFinished() throws Exception {
        start();
        click(R.id.record_record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11000)); // the recorder stops itself at 10 s
        assertEquals("已达到拍摄总时长", ShadowToast.getTextOfLatestToast());
        finish();
        // The stored length is capped at 10000 even though 11000 ms of clock passed.
        assertEquals("10000", recorded().getProperty("sections"));
    }
}
