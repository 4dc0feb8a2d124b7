// Stand-in for XPopup's image viewer (com.lxj.xpopup.impl), written from the app's call sites: one image
// over the whole window on a background colour, loaded by the given loader; a tap closes it, a long
// press goes to the long-press listener.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener;
import com.lxj.xpopup.util.SmartGlideImageLoader;

public class ImageViewerPopupView extends BasePopupView {

    private final Object url;
    private final int bgColor;
    private final SmartGlideImageLoader loader;
    private final OnImageViewerLongPressListener longPressListener;

    public ImageViewerPopupView(@NonNull Context context, Object url, int bgColor, SmartGlideImageLoader loader,
                                OnImageViewerLongPressListener longPressListener) {
        super(context);
        this.url = url;
        this.bgColor = bgColor;
        this.loader = loader;
        this.longPressListener = longPressListener;
    }

    @Override
    protected int getDimColor() { return bgColor; }

    @Override
    protected void placeContent(FrameLayout box) {
        addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        contentBox.addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (loader != null) loader.loadImage(0, url, image);
        image.setOnClickListener(v -> dismiss());
        image.setOnLongClickListener(v -> {
            if (longPressListener != null) longPressListener.onLongPressed(this, 0);
            return longPressListener != null;
        });
    }
}
