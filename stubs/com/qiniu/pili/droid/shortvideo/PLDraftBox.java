// Stand-in for the short-video engine's draft box (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** The drafts saved by tag, one box per application (kept in memory while it runs; the app saves none). */
public class PLDraftBox {
    private static final Map<Context, PLDraftBox> BOXES = new WeakHashMap<>();
    private final Map<String, PLDraft> drafts = new HashMap<>();

    private PLDraftBox() {
    }

    public static synchronized PLDraftBox getInstance(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        PLDraftBox box = BOXES.get(application);
        if (box == null) {
            box = new PLDraftBox();
            BOXES.put(application, box);
        }
        return box;
    }

    /** The draft saved under tag, or null. */
    public synchronized PLDraft getDraftByTag(String tag) {
        return drafts.get(tag);
    }
}
