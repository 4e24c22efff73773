// Stand-in for the short-video engine's overlay text view (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.widget.TextView;

/** A text the editor lays over the video (PLShortVideoEditor.addTextView) and burns in on save. */
public class PLTextView extends TextView {
    public PLTextView(Context context) {
        super(context);
    }
}
