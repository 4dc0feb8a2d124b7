/*
 * Shared UI and data helpers, mostly Kotlin extensions: banner indicator styling, a
 * non-dismissable loading popup, a disabled button style, LoadSir state switching, parsing and
 * formatting of date strings, paged list completion, and routing of request errors. Most
 * extensions have a second top-level function under a distinct JVM name that takes the receiver as
 * a parameter and delegates to it. The popup and the error routing both use
 * Mirivo.currentActivity, so they need an activity to be current when they are called.
 */
package com.dortavo.zhongzhiedu.utils

import android.graphics.Color
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.dortavo.zhongzhiedu.ui.mine.CoinActivity
import com.dortavo.zhongzhiedu.weiget.EmptyView
import com.dortavo.zhongzhiedu.weiget.ErrorView
import com.dortavo.zhongzhiedu.weiget.statecallback.EmptyCallback
import com.dortavo.zhongzhiedu.weiget.statecallback.LoadingCallback
import com.kingja.loadsir.core.LoadService
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.code
import com.mirivo.okhttplib.utils.msg
import com.mirivo.okhttplib.utils.toast
import com.mirivo.okhttplib.view.roundview.RoundTextView
import com.zhpan.bannerview.BannerViewPager
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * 系统配置类
 */

fun <T> BannerViewPager<T>.getDefault(): BannerViewPager<T> {
    this.setIndicatorStyle(2)
    this.setIndicatorSliderGap(0)
    this.setIndicatorSlideMode(2)
    // The first colour is white with alpha 0x50 (about 31% opaque); the second is solid white.
    this.setIndicatorSliderColor(
        Color.parseColor("#50FFFFFF"),
        Color.WHITE
    )
    // Sizes are given in dp and converted to pixels, so the 15dp by 2dp slider scales with screen
    // density.
    this.setIndicatorSliderWidth(SizeUtils.dp2px(15f))
    this.setIndicatorHeight(SizeUtils.dp2px(2f))
    // Returns the same banner so the call can be chained.
    return this
}
@JvmName("getDefaultFn") fun <T> getDefault(banner: BannerViewPager<T>) = banner.getDefault()

fun XPopup.Builder.getLoadingView(): LoadingPopupView {
    // The receiver builder is ignored and a fresh builder is made, so options set on it are lost.
    // Touching outside does not close the popup, so the caller must dismiss it.
    return XPopup.Builder(Mirivo.currentActivity)
        .dismissOnTouchOutside(false)
        .asLoading()
}
@JvmName("getLoadingViewFn") fun getLoadingView(builder: XPopup.Builder) = builder.getLoadingView()

fun RoundTextView.setDisabled(disabled: Boolean) {
    // Disabled means a grey background and no clicks or focus. Enabled restores the accent colour.
    this.delegate.backgroundColor = Mirivo.getColor(if (disabled) R.color.mcccccc else R.color.colorAccent)
    this.isClickable = !disabled
    this.isFocusable = !disabled
}

fun LoadService<Any>.showLoading() {
    showCallback(LoadingCallback::class.java)
}

fun LoadService<Any>.showEmpty() {
    showCallback(EmptyCallback::class.java)
}

/**
 * Null, empty or unparseable input all give the current time, so the result is never null.
 */
fun String?.switchTime2Date(): Date {
    var date: Date = Date()
    if (this.isNullOrEmpty()) {
        date = TimeUtils.getNowDate()
    } else {
        try {
            val efmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            // The pattern's Z field reads an offset such as +0800 from the string, and that offset
            // fixes the instant.
            efmt.timeZone = TimeZone.getTimeZone("UTC")
            date = efmt.parse(this)
        } catch (e: Exception) {
            date = TimeUtils.getNowDate()
        }
    }
    return date
}
@JvmName("switchTime2DateFn") fun switchTime2Date(s: String?) = s.switchTime2Date()

fun String?.switchTime2String(): String {
    // This fallback is returned for null or empty input and when parsing or formatting throws.
    var str = "1997-01-01"
    if (!this.isNullOrEmpty()) {
        try {
            val format = SimpleDateFormat("yyyy-MM-dd")
            // Parses with TimeUtils' default pattern and keeps only the year, month and day.
            str = TimeUtils.date2String(TimeUtils.string2Date(this), format)
        } catch (e: Exception) {

        }
    }
    return str
}

/**
 * 处理刷新
 *
 * @param list 数据源
 * @param pageNum 页码
 */
fun <T> BaseByRecyclerViewAdapter<T, *>.finishRefreshLoadMore(
    list: List<T>?,
    pageNum: Int = 1
) {
    // Page 1 replaces the data. Any other page number appends to it.
    if (pageNum == 1) {  // 下拉刷新
        recyclerView.isRefreshing = false
        setNewData(list)
        // Checks the adapter's data after setNewData, so a null or empty first page shows
        // EmptyView.
        if (data.isEmpty()) {
            recyclerView.emptyView =
                EmptyView()
        } else {
            recyclerView.setStateViewEnabled(false)
        }
    } else {             // 加载更多
        recyclerView.loadMoreComplete()
        // A null page is treated as empty.
        addData(list ?: ArrayList())
        if ((list ?: ArrayList()).isEmpty()) {
            // Only an empty page ends loading. A short but non-empty page still allows another
            // load.
            recyclerView.loadMoreEnd()
        } else {
            recyclerView.setStateViewEnabled(false)
        }
    }
}
@JvmName("finishRefreshLoadMoreFn") fun <T> finishRefreshLoadMore(adapter: BaseByRecyclerViewAdapter<T, *>, list: List<T>?, pageNum: Int = 1) = adapter.finishRefreshLoadMore(list, pageNum)

/**
 * 失败刷新
 */
fun <T> BaseByRecyclerViewAdapter<T, *>.finishError() {
    // Stops whichever indicator is running, then clears the data so ErrorView is shown.
    if (recyclerView.isRefreshing) recyclerView.isRefreshing = false
    if (recyclerView.isLoadingMore) recyclerView.loadMoreComplete()
    setNewData(null)
    recyclerView.emptyView = ErrorView()
}
@JvmName("finishErrorFn") fun <T> finishError(adapter: BaseByRecyclerViewAdapter<T, *>) = adapter.finishError()

/**
 * 报错
 */
fun Throwable.myThrowable() {
    // A blank message skips everything, including the handling of codes 1 and 60. The toast always
    // comes before any navigation.
    if (msg.isNotBlank()) {
        toast(msg)
        if (code == 1) {    //token过期
            BaseActivity.logout()
        } else if (code == 60) {      //余额不足
            CoinActivity.startAction(Mirivo.currentActivity)
        }
    }
}
@JvmName("myThrowableFn") fun myThrowable(t: Throwable) = t.myThrowable()

fun Any.log() {
    // Logs the receiver under a fixed tag, prefixed by the simple class name of the top activity.
    LogUtils.i(
        "mirivo",
        "${ActivityUtils.getTopActivity().javaClass.simpleName}",
        this
    )
}
