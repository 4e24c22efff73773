// Stand-in for the GDT (Tencent) ad SDK's NativeExpressADView: a placeholder express ad view that renders a
// labelled box of the requested size, reports render success, exposure when attached, and clicks.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {

    private final ADSize size;
    private final String label;
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, String label, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.size = size;
        this.label = label;
        this.listener = listener;
        setOnClickListener(v -> listener.onADClicked(this));
    }

    public void render() {
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText(label);
        text.setBackgroundColor(Color.rgb(200, 230, 201));
        addView(text, new LayoutParams(size.width, size.height));
        listener.onRenderSuccess(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener.onADExposure(this);
    }
}
