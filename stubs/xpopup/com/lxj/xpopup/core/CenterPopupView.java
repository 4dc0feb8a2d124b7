// Stand-in for XPopup's CenterPopupView (com.lxj.xpopup.core), written from the app's call sites: a popup
// whose content sits in the middle of the window, at most 86% of the window width.
package com.lxj.xpopup.core;

import android.content.Context;

import androidx.annotation.NonNull;

public class CenterPopupView extends BasePopupView {

    public CenterPopupView(@NonNull Context context) { super(context); }

    @Override
    protected int getMaxWidth() { return (int) (getResources().getDisplayMetrics().widthPixels * 0.86f); }
}
