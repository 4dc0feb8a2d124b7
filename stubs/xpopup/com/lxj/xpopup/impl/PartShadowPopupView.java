// Stand-in for XPopup's PartShadowPopupView (com.lxj.xpopup.impl), written from the app's call sites: a
// popup shown just below its anchor (XPopup.Builder.atView), full width, with the dim area only below
// the anchor; without an anchor it starts at the top of the window.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;

public class PartShadowPopupView extends BasePopupView {

    private FrameLayout shadow;

    public PartShadowPopupView(@NonNull Context context) { super(context); }

    @Override
    protected int getDimColor() { return Color.TRANSPARENT; }

    @Override
    protected void placeContent(FrameLayout box) {
        shadow = new FrameLayout(getContext());
        shadow.setBackgroundColor(0x80000000);
        shadow.addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        addView(shadow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View anchor = popupInfo.atView;
        if (shadow != null) {
            int offset = 0;
            if (anchor != null) {
                int[] at = new int[2], me = new int[2];
                anchor.getLocationOnScreen(at);
                getLocationOnScreen(me);
                offset = Math.max(0, at[1] + anchor.getHeight() - me[1]);
            }
            LayoutParams lp = (LayoutParams) shadow.getLayoutParams();
            if (lp.topMargin != offset) {
                lp.topMargin = offset;
                shadow.setLayoutParams(lp);
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
