// Stand-in for XPopup's BottomPopupView (com.lxj.xpopup.core), written from the app's call sites: a popup
// whose content spans the window width at the bottom (height from getPopupHeight / getMaxHeight).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class BottomPopupView extends BasePopupView {

    public BottomPopupView(@NonNull Context context) { super(context); }

    @Override
    protected void placeContent(FrameLayout box) {
        addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
