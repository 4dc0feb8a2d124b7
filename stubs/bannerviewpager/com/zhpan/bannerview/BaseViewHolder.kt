// Stand-in for BannerViewPager's (com.zhpan.bannerview) page holder: wraps one inflated page view.
package com.zhpan.bannerview

import android.view.View

class BaseViewHolder<T>(val itemView: View) {
    fun <V : View> findViewById(id: Int): V? = itemView.findViewById(id)
}
