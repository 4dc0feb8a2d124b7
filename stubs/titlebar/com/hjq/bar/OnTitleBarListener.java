// Stand-in for TitleBar's (com.hjq.bar) click listener: left, title and right taps, each optional.
package com.hjq.bar;

import android.view.View;

public interface OnTitleBarListener {
    default void onLeftClick(View view) {}

    default void onTitleClick(View view) {}

    default void onRightClick(View view) {}
}
