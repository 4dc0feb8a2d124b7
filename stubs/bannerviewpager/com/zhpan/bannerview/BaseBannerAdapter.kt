// Stand-in for BannerViewPager's (com.zhpan.bannerview) page adapter: a layout id per page and a bind call.
package com.zhpan.bannerview

abstract class BaseBannerAdapter<T> {
    abstract fun getLayoutId(viewType: Int): Int
    abstract fun bindData(holder: BaseViewHolder<T>?, data: T, position: Int, pageSize: Int)
}
