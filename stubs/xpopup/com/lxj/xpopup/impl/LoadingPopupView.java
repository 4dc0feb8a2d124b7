// Stand-in for XPopup's LoadingPopupView (com.lxj.xpopup.impl), written from the app's call sites: a
// small centered box with a spinner and an optional title (setTitle, also while shown).
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.R;
import com.lxj.xpopup.core.CenterPopupView;

public class LoadingPopupView extends CenterPopupView {

    private CharSequence title;

    public LoadingPopupView(@NonNull Context context) { super(context); }

    @Override
    protected int getImplLayoutId() { return R.layout._xpopup_center_impl_loading; }

    @Override
    protected int getDimColor() { return Color.TRANSPARENT; }

    @Override
    protected void onCreate() {
        super.onCreate();
        applyTitle();
    }

    public LoadingPopupView setTitle(CharSequence title) {
        this.title = title;
        applyTitle();
        return this;
    }

    private void applyTitle() {
        TextView view = findViewById(R.id.tv_title);
        if (view == null) return;
        view.setText(title);
        view.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }
}
