/*
 * Checks LanguageActivity's two-entry language list under Robolectric. The marked entry comes from
 * the index saved under last_selected_lan_index. Tapping an entry applies its locale, saves its
 * index, reloads the RecordSettings preview-size titles in that language and restarts MainActivity
 * in a new, cleared task. With nothing saved, the first entry is marked.
 */
package com.ralledor.shortvideo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralledor.shortvideo.R;
import com.ralledor.shortvideo.ui.activity.MainActivity;
import com.ralledor.shortvideo.utils.PrefUtil;
import com.ralledor.shortvideo.ybutils.RecordSettings;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    /**
     * The preference key the tests write and read through PrefUtil.
     */
    private static final String KEY = "last_selected_lan_index";

    /**
     * Measures and lays out the list at 480x800 by hand so its rows exist as children. It is
     * called again after a change so the rows rebind.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_language);
        // A zero spec is UNSPECIFIED, letting the list size itself before the fixed layout.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * The position doubles as the child index, which holds because both rows fit in the laid-out
     * area.
     */
    private static boolean marked(RecyclerView list, int position) {
        return list.getChildAt(position).findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE;
    }

    @Test
    @Config(qualifiers = "en")
    public void tappingLanguageAppliesItSavesItReloadsTitlesAndRestartsMain() {
        // Saved index 1 under an English configuration, so English starts marked.
        PrefUtil.INSTANCE.putInt(RuntimeEnvironment.getApplication(), KEY, 1);
        Activity activity = Robolectric.setupActivity(LanguageActivity.class);
        RecyclerView list = list(activity);
        assertEquals(2, list.getChildCount());
        assertEquals("简体中文", ((TextView) list.getChildAt(0).findViewById(R.id.tv_language)).getText());
        assertEquals("English", ((TextView) list.getChildAt(1).findViewById(R.id.tv_language)).getText());
        assertTrue(marked(list, 1) && !marked(list, 0));

        list.getChildAt(0).performClick();
        // Idles the looper so work posted by the click runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Laid out again so the rows show the new marks.
        list(activity);
        assertTrue(marked(list, 0) && !marked(list, 1));
        assertEquals(Locale.SIMPLIFIED_CHINESE, activity.getResources().getConfiguration().getLocales().get(0));
        assertEquals(0, PrefUtil.INSTANCE.getInt(activity, KEY, -1));
        // The preview-size titles are rebuilt in the chosen language, so this static array changes
        // with the tap.
        assertArrayEquals(new String[] {"标清 3:4", "高清 2:3", "超清 9:16"}, RecordSettings.PREVIEW_SIZE_LEVEL_TIPS_ARRAY);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags must be exactly a new task with the old one cleared, and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void withNothingSavedTheDefaultLanguageIsMarked() {
        // With no saved index and the default configuration, the first row is marked.
        RecyclerView list = list(Robolectric.setupActivity(LanguageActivity.class));
        assertTrue(marked(list, 0) && !marked(list, 1));
    }
}
