// Stand-in for XPopup's SmartGlideImageLoader (com.lxj.xpopup.util), written from the app's call sites: loads an
// image (url, file, uri, resource…) into an ImageView with Glide.
package com.lxj.xpopup.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class SmartGlideImageLoader {
    public void loadImage(int position, Object url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }
}
