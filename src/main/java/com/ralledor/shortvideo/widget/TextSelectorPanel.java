/*
 * Builds its whole view tree in code: a close label on top and, below it, a horizontally scrolling
 * row with one StrokedTextView sample per STYLES entry. Clicks go to the listener set with
 * setOnTextSelectorListener and are ignored while none is set. The chosen sample view itself is
 * passed out, so the receiver can read its color, outline, shadow and typeface.
 */
package com.ralledor.shortvideo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 文字样式面板：列出几种样式的示例文字，点中哪个就报告哪个；右上角关闭
 */
public class TextSelectorPanel extends LinearLayout {

    public interface OnTextSelectorListener {
        void onTextSelected(StrokedTextView selectedTextView);

        void onViewClosed();
    }

    // {文字颜色, 描边颜色, 描边宽度, 阴影颜色, 粗体}
    private static final int[][] STYLES = {
            {Color.WHITE, Color.BLACK, 4, Color.TRANSPARENT, 0},
            {Color.YELLOW, Color.RED, 4, Color.TRANSPARENT, 1},
            {Color.BLACK, Color.WHITE, 4, Color.TRANSPARENT, 1},
            {Color.RED, Color.TRANSPARENT, 0, Color.BLACK, 0},
            {Color.CYAN, Color.BLUE, 3, Color.TRANSPARENT, 0},
    };

    private OnTextSelectorListener mListener;

    public TextSelectorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.END);
        close.setPadding(20, 10, 20, 10);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onViewClosed();
                }
            }
        });
        addView(close, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        // Each STYLES row is read by position; for example the second row gives bold yellow text
        // with a 4px red outline and no shadow.
        for (int[] style : STYLES) {
            // Final so the click listener passes this exact sample.
            final StrokedTextView sample = new StrokedTextView(context);
            sample.setText("文字");
            sample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            sample.setTextColor(style[0]);
            sample.setStrokeColor(style[1]);
            // Width 0, as in the fourth style, makes StrokedTextView skip the outline.
            sample.setStrokeWidth(style[2]);
            // TRANSPARENT stands for no shadow here; any other color gets a shadow with radius 6
            // offset 3 right and 3 down.
            if (style[3] != Color.TRANSPARENT) {
                sample.setShadowLayer(6, 3, 3, style[3]);
            }
            sample.setTypeface(style[4] == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            sample.setPadding(25, 10, 25, 10);
            sample.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onTextSelected(sample);
                    }
                }
            });
            row.addView(sample);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        // Wrapped in a HorizontalScrollView so samples past the panel width can be reached by
        // scrolling.
        scroll.addView(row);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnTextSelectorListener(OnTextSelectorListener listener) {
        mListener = listener;
    }
}
