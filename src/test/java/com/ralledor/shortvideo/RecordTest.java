/*
 * Exercises RecordActivity under Robolectric with frames paused, so fake time moves only when a
 * test idles the looper. A section is recorded by pressing the record button, idling the clock for
 * the wanted length and releasing. Finishing joins the sections into Config.RECORD_FILE_PATH,
 * which EditActivity receives and which is read back as a properties file of sections, encoding
 * settings and toggles. Further tests cover the flash button following the camera, speed scaling
 * the progress bar's limits and being locked once recorded, deleting sections, restoring drafts,
 * and tap-to-focus with its indicator colours. Private state of the recorder, the progress bar and
 * the indicator is read by reflection.
 */
package com.ralledor.shortvideo;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.ralledor.shortvideo.AppTests.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ralledor.shortvideo.ui.activity.EditActivity;
import com.ralledor.shortvideo.ui.activity.MainActivity;
import com.ralledor.shortvideo.ui.activity.RecordActivity;
import com.ralledor.shortvideo.ui.bean.VideoConfig;
import com.ralledor.shortvideo.widget.FocusIndicator;
import com.ralledor.shortvideo.widget.SectionProgressBar;
import com.ralledor.shortvideo.ybutils.Config;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLDraft;
import com.qiniu.pili.droid.shortvideo.PLDraftBox;
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;

import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The record screen on the engine stand-in: sections held on the record button, joined for the editor. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * The activity under test, set by open() or by a test that builds it from a draft intent.
     * view() and editorFile() read it.
     */
    private RecordActivity record;

    /**
     * Runs before every test, so each one starts with frames paused.
     */
    @Before
    public void keepTheClock() {
        ShadowChoreographer.setPaused(true); // a frame would otherwise move the clock inside a touch
    }

    /** The record screen as MainActivity's record button starts it. */
    private RecordActivity open() {
        // All three permissions are granted so that the record button starts the record screen.
        AppTests.grant(CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_record).performClick();
        // The intent that main started is used to build the screen, so it gets the same extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        record = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        frame(); // laid out
        return record;
    }

    private static void frame() {
        // Advances the paused clock by one frame delay, which runs the frame callbacks that layout
        // and posted work wait on.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    private View view(int id) {
        return record.findViewById(id);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time both come from the fake clock, so a down and its up differ by
        // exactly the idled time.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch, since obtain() draws from a shared pool.
        event.recycle();
    }

    /** Holds the record button for ms of clock time. */
    private void hold(long ms) {
        touch(view(R.id.record_record), MotionEvent.ACTION_DOWN, 10, 10);
        // Fake time, not a sleep. The section's length equals ms unless a speed or the total limit
        // changes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        touch(view(R.id.record_record), MotionEvent.ACTION_UP, 10, 10);
    }

    /** The editor started with the joined file; the file's properties. */
    private Properties editorFile() throws Exception {
        waitFor(() -> { // each frame's clock step lets the posted results past the layout barrier
            frame();
            // Peeking leaves the intent queued, so the next call can pop it.
            return shadowOf(record).peekNextStartedActivity() != null;
        });
        Intent edit = shadowOf(record).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        VideoConfig config = (VideoConfig) edit.getSerializableExtra("KEY_VIDEO");
        // The joined output is expected at Config.RECORD_FILE_PATH.
        assertEquals(Config.RECORD_FILE_PATH, config.getPath());
        Properties file = new Properties();
        try (FileReader reader = new FileReader(config.getPath())) {
            file.load(reader);
        }
        return file;
    }

    /**
     * Reads a private field declared on the object's own class. A field inherited from a
     * superclass would throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void assertToast(String text) {
        // Idles first, so a toast posted to the looper has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordedSectionsAreJoinedForTheEditor() throws Exception {
        open();
        assertTrue(view(R.id.record_record).isEnabled());
        assertFalse(view(R.id.record_delete).isEnabled());
        view(R.id.switch_flash).performClick(); // the stand-in's default back camera has a flash
        view(R.id.btn_mute).performClick();
        view(R.id.record_beauty).performClick(); // beauty on at start: now off

        // One 2000 ms section enables delete.
        hold(2000);
        assertTrue(view(R.id.record_delete).isEnabled());
        assertFalse(view(R.id.record_finish).isEnabled()); // 2000 < 3000
        // 2000 + 1500 = 3500 passes the 3000 minimum.
        hold(1500);
        assertTrue(view(R.id.record_finish).isEnabled());
        view(R.id.record_finish).performClick();

        // The sections and their total come from the joined file's properties, not from the
        // screen.
        Properties file = editorFile();
        assertEquals("2000,1500", file.getProperty("sections"));
        assertEquals("3500", file.getProperty("duration"));
        assertEquals("1088", file.getProperty("width")); // EncodingSizeLevel 16: 1088 x 1440
        assertEquals("8000000", file.getProperty("bitrate")); // EncodingBitrateLevel 8
        assertEquals("2", file.getProperty("audioChannels")); // AudioChannelNum 1 is the index of 2
        assertEquals("true", file.getProperty("flash"));
        assertEquals("true", file.getProperty("mute"));
        // Even with beauty toggled off, the file records three values of 0.05.
        assertEquals("0.05,0.05,0.05", file.getProperty("beauty"));
    }

    @Test
    public void theFlashButtonFollowsTheCamera() throws Exception {
        // Registers a back camera at id 0 and a front camera at id 1 before the screen opens.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        open(); // on the front camera, which has no flash
        assertEquals(View.GONE, view(R.id.switch_flash).getVisibility());

        // Switching to the back camera shows the flash button.
        view(R.id.switch_camera).performClick();
        assertEquals(View.VISIBLE, view(R.id.switch_flash).getVisibility());
        view(R.id.switch_flash).performClick();
        // Reads the recorder's private flashEnabled flag through two reflective steps.
        assertEquals(true, field(field(record, "mShortVideoRecorder"), "flashEnabled"));

        // Back on the front camera, the button hides again.
        view(R.id.switch_camera).performClick();
        assertEquals(View.GONE, view(R.id.switch_flash).getVisibility());
    }

    @Test
    public void aSpeedScalesTheLimitsAndIsLockedOnceRecorded() throws Exception {
        open();
        SectionProgressBar bar = (SectionProgressBar) view(R.id.record_progressview);
        // At normal speed the bar's minimum mark sits at 3000 ms.
        assertEquals(3000L, field(bar, "mFirstPointTime"));
        view(R.id.btn_speed).performClick();
        assertEquals(View.VISIBLE, view(R.id.record_speed).getVisibility());
        view(R.id.super_fast_speed_text).performClick(); // 2.0
        // 2.0 doubles the mark: 3000 x 2 = 6000.
        assertEquals(6000L, field(bar, "mFirstPointTime"));

        hold(2000); // 4000 recorded
        assertFalse(view(R.id.record_finish).isEnabled());
        // Choosing another speed after recording is refused with a toast.
        view(R.id.slow_speed_text).performClick();
        assertToast("已经拍摄视频，无法再设置拍摄倍数！");
        hold(1000); // still x2: 6000
        assertTrue(view(R.id.record_finish).isEnabled());

        // the maximum is 20000: held past it, the recorder stops and the sections go to the editor
        hold(9000);
        Properties file = editorFile();
        assertEquals("4000,2000,14000", file.getProperty("sections"));
        // The chosen speed is stored in the file.
        assertEquals("2.0", file.getProperty("speed"));
        assertEquals("已达到拍摄总时长", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheLastSectionAndFreesTheSpeed() throws Exception {
        open();
        SectionProgressBar bar = (SectionProgressBar) view(R.id.record_progressview);
        hold(2000);
        hold(1500);
        // Delete removes the 1500 ms section, leaving 2000, below the 3000 minimum.
        view(R.id.record_delete).performClick();
        assertTrue(view(R.id.record_delete).isEnabled());
        assertFalse(view(R.id.record_finish).isEnabled()); // 2000 left
        assertEquals(1, ((List<?>) field(bar, "mBreakPointTimes")).size());

        // Deleting the only remaining section disables delete and clears the recorded flag.
        view(R.id.record_delete).performClick();
        assertFalse(view(R.id.record_delete).isEnabled());
        assertFalse(bar.isRecorded());
        view(R.id.slow_speed_text).performClick(); // nothing recorded: 0.75 taken
        // 3000 x 0.75 = 2250.
        assertEquals(2250L, field(bar, "mFirstPointTime"));

        // A third delete, with nothing left to remove, fails with a toast.
        view(R.id.record_delete).performClick();
        assertToast("回删视频段失败");
    }

    @Test
    public void anUnknownDraftToastsAndCloses() {
        // A draft tag that PLDraftBox does not hold cannot be restored.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class)
                .putExtra(RecordActivity.DRAFT, "no-such-draft");
        record = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        assertToast("草稿恢复失败");
        // The screen finishes itself right after the toast.
        assertTrue(record.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecoveredDraftsSectionsCanBeDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // PLDraft's constructor is not public, so it is opened by reflection. The argument types
        // must match its declared list exactly.
        Constructor<PLDraft> draft = PLDraft.class.getDeclaredConstructor(PLCameraSetting.class, PLMicrophoneSetting.class,
                PLVideoEncodeSetting.class, PLAudioEncodeSetting.class, PLRecordSetting.class, PLFaceBeautySetting.class, List.class, List.class);
        draft.setAccessible(true);
        // the app saves no draft: one of two sections goes into the stand-in's box as the engine keeps it
        ((Map<String, PLDraft>) field(PLDraftBox.getInstance(app), "drafts")).put("two", draft.newInstance(new PLCameraSetting(),
                new PLMicrophoneSetting(), new PLVideoEncodeSetting(app), new PLAudioEncodeSetting(), new PLRecordSetting(),
                new PLFaceBeautySetting(0.3f, 0.3f, 0.3f), asList(2000L, 1500L), asList((String) null, null)));
        // The draft is named by its tag in the intent extra, as in the failing case above.
        Intent intent = new Intent(app, RecordActivity.class).putExtra(RecordActivity.DRAFT, "two");
        record = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
        // The restored break points come from the draft's two section lengths.
        List<?> breakPoints = (List<?>) field(view(R.id.record_progressview), "mBreakPointTimes");
        assertEquals(2, breakPoints.size());
        // The list is the bar's live field, so the same reference shows one break point removed.
        view(R.id.record_delete).performClick();
        assertEquals(1, breakPoints.size());
    }

    @Test
    public void aTapOnThePreviewFocusesThere() throws Exception {
        open();
        View preview = view(R.id.gl_surface);
        FocusIndicator indicator = (FocusIndicator) view(R.id.mFocusIndicator);
        // The indicator is centred on the tap, so its margins are the tap point minus half its
        // width.
        int half = indicator.getWidth() / 2;
        // Down then up at one point counts as a tap on the preview.
        touch(preview, MotionEvent.ACTION_DOWN, 150, 200);
        touch(preview, MotionEvent.ACTION_UP, 150, 200);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        assertEquals(150 - half, params.leftMargin);
        assertEquals(200 - half, params.topMargin);
        Paint paint = (Paint) field(indicator, "mPaint");
        assertEquals(Color.WHITE, paint.getColor()); // focusing

        // After 300 ms the focus succeeds and the paint turns green; 800 ms more hides the
        // indicator.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Color.GREEN, paint.getColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.INVISIBLE, indicator.getVisibility());

        // at the corner the focus area leaves the preview: the focus fails
        touch(preview, MotionEvent.ACTION_DOWN, 5, 5);
        touch(preview, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A failed focus still shows the indicator, now red.
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(Color.RED, paint.getColor());
    }
}
