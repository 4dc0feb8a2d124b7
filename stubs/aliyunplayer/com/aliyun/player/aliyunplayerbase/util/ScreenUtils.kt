// Stand-in for the Aliyun player's ScreenUtils (com.aliyun.player.aliyunplayerbase.util): display size in px.
package com.aliyun.player.aliyunplayerbase.util

import android.content.Context

object ScreenUtils {
    @JvmStatic fun getWidth(context: Context) = context.resources.displayMetrics.widthPixels
    @JvmStatic fun getHeight(context: Context) = context.resources.displayMetrics.heightPixels
}
