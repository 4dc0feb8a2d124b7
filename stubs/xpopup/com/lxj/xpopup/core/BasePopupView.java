// Stand-in for XPopup's BasePopupView (com.lxj.xpopup.core), written from the app's call sites.
// A popup is a full-window FrameLayout shown in a transparent full-screen android.app.Dialog: the
// layout of getImplLayoutId() is inflated (once, on the first show) into a content box placed by the
// subclass (center, bottom, below an anchor); the rest of the window is a dim area.
// Order: first show -> content inflated -> onCreate() -> callback.onCreated; then onShow() ->
// callback.onShow. dismiss() -> callback.beforeDismiss -> window closed -> onDismiss() ->
// callback.onDismiss; with isDestroyOnDismiss also onDestroy(), and the next show inflates afresh.
// Back closes it if dismissOnBackPressed, a touch outside the content if dismissOnTouchOutside.
// A popup still shown when its activity is destroyed is dismissed and gets onDestroy().
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lxj.xpopup.interfaces.SimpleCallback;

public class BasePopupView extends FrameLayout {

    /** Settings the XPopup.Builder hands to the popup (each builder overwrites them). */
    public static class PopupInfo {
        public boolean dismissOnBackPressed = true, dismissOnTouchOutside = true, isDestroyOnDismiss;
        public View atView;
        public SimpleCallback callback;
    }

    public final PopupInfo popupInfo = new PopupInfo();
    /** Holds the inflated layout; sized by getMaxWidth / getMaxHeight / getPopupHeight. */
    protected final FrameLayout contentBox;
    private Dialog dialog;
    private boolean placed, created, showing;
    private Lifecycle lifecycle;
    private final LifecycleEventObserver destroyObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event != Lifecycle.Event.ON_DESTROY) return;
            dismiss();
            destroy();
        }
    };

    public BasePopupView(@NonNull Context context) {
        super(context);
        contentBox = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int maxW = getMaxWidth(), maxH = getMaxHeight(), h = getPopupHeight();
                if (maxW > 0) widthSpec = clamp(widthSpec, maxW);
                if (h > 0) heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
                else if (maxH > 0) heightSpec = clamp(heightSpec, maxH);
                super.onMeasure(widthSpec, heightSpec);
            }
        };
        contentBox.setClickable(true);
        setOnClickListener(v -> { if (popupInfo.dismissOnTouchOutside) dismiss(); });
    }

    private static int clamp(int spec, int max) {
        int mode = MeasureSpec.getMode(spec), size = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.UNSPECIFIED) return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        return MeasureSpec.makeMeasureSpec(Math.min(size, max), mode);
    }

    protected int getImplLayoutId() { return 0; }

    /** 0 = no limit. */
    protected int getMaxWidth() { return 0; }

    /** 0 = no limit. */
    protected int getMaxHeight() { return 0; }

    /** 0 = the content's own height. */
    protected int getPopupHeight() { return 0; }

    /** Colour of the window area around the content. */
    protected int getDimColor() { return 0x80000000; }

    /** Adds the content box to this view; the default centers it. */
    protected void placeContent(FrameLayout box) {
        addView(box, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    protected void onCreate() { }

    protected void onShow() { }

    protected void onDismiss() { }

    protected void onDestroy() { }

    public boolean isShow() { return showing; }

    private Activity activity() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    public BasePopupView show() {
        Activity activity = activity();
        if (showing || activity == null || activity.isFinishing() || activity.isDestroyed()) return this;
        if (!placed) {
            placed = true;
            placeContent(contentBox);
        }
        setBackgroundColor(getDimColor());
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), contentBox, true);
            onCreate();
            if (popupInfo.callback != null) popupInfo.callback.onCreated(this);
        }
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(this);
        Dialog d = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        d.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        d.setCancelable(false);
        d.setOnKeyListener((di, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) dismiss();
            return true;
        });
        d.setOnDismissListener(di -> { if (dialog == di) dismiss(); });
        dialog = d;
        showing = true;
        d.show();
        if (lifecycle == null && activity instanceof LifecycleOwner) {
            lifecycle = ((LifecycleOwner) activity).getLifecycle();
            lifecycle.addObserver(destroyObserver);
        }
        onShow();
        if (popupInfo.callback != null) popupInfo.callback.onShow(this);
        return this;
    }

    public void dismiss() {
        if (!showing) return;
        if (popupInfo.callback != null) popupInfo.callback.beforeDismiss(this);
        showing = false;
        Dialog d = dialog;
        dialog = null;
        if (d != null && d.isShowing()) d.dismiss();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(this);
        onDismiss();
        if (popupInfo.callback != null) popupInfo.callback.onDismiss(this);
        if (popupInfo.isDestroyOnDismiss) destroy();
    }

    /** Dismisses the popup (no show animation to wait for here). */
    public void smartDismiss() { dismiss(); }

    private void destroy() {
        if (lifecycle != null) lifecycle.removeObserver(destroyObserver);
        lifecycle = null;
        if (!created) return;
        onDestroy();
        created = false;
        contentBox.removeAllViews();
    }
}
