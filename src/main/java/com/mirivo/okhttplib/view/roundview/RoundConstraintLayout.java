/*
 * A ConstraintLayout whose background is drawn by RoundViewDelegate from the RoundView XML
 * attributes. getDelegate lets code change the color, stroke or corner radius later, and each
 * setter rebuilds the background.
 */
package com.mirivo.okhttplib.view.roundview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**********************************
 * 文件描述：可设置圆角背景与边框的ConstraintLayout
 **********************************/
public class RoundConstraintLayout extends ConstraintLayout {
    private final RoundViewDelegate delegate;

    public RoundConstraintLayout(Context context) {
        this(context, null);
    }

    public RoundConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created after super so the view exists. The delegate replaces the background only when
        // RoundView attributes are present.
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }
}
