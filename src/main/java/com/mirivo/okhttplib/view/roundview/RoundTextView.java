/*
 * A TextView whose background is drawn by RoundViewDelegate from the RoundView XML attributes.
 * getDelegate gives access to setters that change the color, stroke or radius and rebuild the
 * background.
 */
package com.mirivo.okhttplib.view.roundview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**********************************
 * 文件描述：可设置圆角背景与边框的TextView
 **********************************/
public class RoundTextView extends AppCompatTextView {
    private final RoundViewDelegate delegate;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }
}
