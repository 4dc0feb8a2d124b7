/*
 * Kotlin extension helpers for Android screens: reading and checking TextView input with toast
 * feedback, timed Handler loops, debounced clicks, press-scale animation, Glide image loading,
 * picture-selector defaults, drawable tinting, clipboard copy, logging, confirm dialogs and time
 * formatting. Functions marked with @JvmName wrap the matching extensions as plain top-level
 * functions so Java callers can reach them. Image loading and tinting go through Mirivo for the
 * context, drawables and colors.
 */
package com.mirivo.okhttplib.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.CycleInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.Group
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.mirivo.okhttplib.R

fun TextView.text() = text.toString().trim()
@JvmName("textOf") fun text(view: TextView) = view.text()

/**
 * Whitespace-only input counts as empty because text() trims it. Callers get null after the toast
 * has been shown, otherwise the trimmed text.
 */
fun TextView.checkEmpty(message: String): String? {
    val text = text()
    return if (text.isEmpty()) {
        message.toast()
        null
    } else text
}
@JvmName("checkEmptyOf") fun checkEmpty(view: TextView, message: String) = view.checkEmpty(message)

/**
 * The first run happens after delayMillis. With a nonzero period, each run queues the next one, so
 * action receives a running total. For example, delay 500 and period 1000 give 1000, 2000, 3000
 * and so on. With period 0 it runs once with 0. Pass the returned Runnable to removeCallbacks to
 * stop the loop.
 */
fun Handler.postDelayed(delayMillis: Long, period: Long = 0L, action: (Long) -> Unit): Runnable {
    var currentTime: Long = 0
    val runnable = object : Runnable {
        override fun run() {
            if (period != 0L) {
                // The next run is queued before action is called, so it stays queued even if
                // action throws.
                postDelayed(this, period)//每隔固定时间循环执行一次
                currentTime += period
            }
            action(currentTime)
        }
    }
    postDelayed(runnable, delayMillis)
    return runnable
}

/**
 * lastClick belongs to this listener only. It is updated on ignored clicks as well, so taps that
 * keep coming less than 1000 ms apart are all dropped after the first.
 */
fun View.setOnSafeClickListener(action: () -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val isFastClick = System.currentTimeMillis() - lastClick < 1000
        lastClick = System.currentTimeMillis()
        if (isFastClick) return@setOnClickListener
        action()
    }
}

fun Group.setAllOnClickListener(listener: View.OnClickListener) {
    for (id in referencedIds) {
        rootView.findViewById<View>(id).setOnClickListener(listener)
    }
}

/**
 * Each referenced view gets its own touch listener, which replaces any touch listener it already
 * had.
 */
fun Group.setScale() {
    for (id in referencedIds) {
        rootView.findViewById<View>(id).setScale()
    }
}

fun String.toast() {
    ToastUtils.getDefaultMaker()
        .setGravity(Gravity.CENTER, 0, 0)
        .setMode("dark")
        .show(this)
}

fun String.showConfirmDialog(confirmListener: OnConfirmListener) {
    XPopup.Builder(ActivityUtils.getTopActivity())
        .isDestroyOnDismiss(true)
        .asConfirm("提示", this, "取消", "确定", confirmListener, null, false)
        .show()
}
@JvmName("showConfirmDialogOf") fun showConfirmDialog(message: String, confirmListener: OnConfirmListener) = message.showConfirmDialog(confirmListener)

fun String.copy() {
    ClipboardUtils.copyText(this)
    "已复制：$this".toast()
}
@JvmName("copyOf") fun copy(s: String) = s.copy()

fun String.logi() {
    LogUtils.i("appdev", this)
}

fun String.loge() {
    LogUtils.e("appdev", this)
}

fun ImageView.glide(
    url: String?,
    isOriginal: Boolean = true,
    isShowEmpty: Boolean = true
) {
    // A null url is loaded as an empty string. With isShowEmpty false, neither the placeholder nor
    // the error drawable is set.
    Glide.with(Mirivo.context).load(url ?: "")
        .apply(RequestOptions().apply {
            if (isShowEmpty) placeholder(R.drawable.loading)
            if (isShowEmpty) error(R.drawable.empty)
            // SIZE_ORIGINAL loads the image at its source size instead of the view's size.
            if (isOriginal) override(Target.SIZE_ORIGINAL)
        })
        .into(this)
}

fun ImageView.glide(
    url: ByteArray?,
    isOriginal: Boolean = true
) {
    Glide.with(Mirivo.context).load(url ?: "")
        .apply(RequestOptions().apply {
            placeholder(R.drawable.loading)
            error(R.drawable.empty)
            if (isOriginal) override(Target.SIZE_ORIGINAL)
        })
        .into(this)
}

fun PictureSelector.getDefault(
    selectionMode: Int = 1,
    maxNum: Int = 1,
    isOpenVideo: Boolean = false
): PictureSelectionModel {
    return this
        .openGallery(
            if (isOpenVideo) PictureMimeType.ofAll() else PictureMimeType.ofImage()
        )
        .isWeChatStyle(true)// 是否开启微信图片选择风格
        .selectionMode(selectionMode)// 多选 or 单选
        .maxSelectNum(maxNum) // 最大图片选择数量 int
        .videoMaxSecond(30)
        .isPreviewVideo(true) // 是否可预览视频 int
        .isMaxSelectEnabledMask(true) // 选择数到了最大阀值列表是否启用蒙层效果
        .isCompress(true) // 开启压缩
        .imageEngine(GlideSelectPicEngine.createGlideEngine())
}

/**
 * The receiver is a drawable resource id. The !! throws if Mirivo.getDrawable returns null.
 */
fun @receiver:DrawableRes Int.tintDrawable(@ColorRes color: Int): Drawable {
    val drawable: Drawable = Mirivo.getDrawable(this)!!
    return DrawableTintHelper.tintDrawable(drawable, Mirivo.getColor(color))
}

fun Drawable.tintDrawable(@ColorRes color: Int): Drawable {
    return DrawableTintHelper.tintDrawable(this, Mirivo.getColor(color))
}

fun View.setScale(percent: Float = 0.85f) {
    this.setOnTouchListener { v, event ->
        var down = false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> down = true
            MotionEvent.ACTION_UP -> {
                down = false
                // The listener always returns true, which consumes the events, so the click fires
                // only here on ACTION_UP and never on ACTION_CANCEL.
                v!!.performClick()
            }
        }
        if (down) {
            AnimatorSet()
                .apply {
                    playTogether(
                        ObjectAnimator.ofFloat(this@setScale, "scaleX", 1f, percent).apply {
                            // Half a cycle of CycleInterpolator takes the scale from 1 down to
                            // percent (85% by default) and back to 1 within the 300 ms.
                            interpolator = CycleInterpolator(0.5f)
                        },
                        ObjectAnimator.ofFloat(this@setScale, "scaleY", 1f, percent).apply {
                            interpolator = CycleInterpolator(0.5f)
                        }
                    )
                    duration = 300
                    start()
                }
        }
        return@setOnTouchListener true
    }
}

fun String.cutHMS(): String {
    return try {
        // The input is parsed with TimeUtils' default pattern and written back with only the
        // yyyy-MM-dd date part.
        TimeUtils.date2String(TimeUtils.string2Date(this)!!, "yyyy-MM-dd")
    } catch (e: Exception) {
        // If parsing fails (no date) or formatting throws, the input comes back unchanged.
        this
    }
}

fun Int.second2hms(): String {
    // For example, 3725 gives h=1, m=125/60=2 and s=5, which is "01:02:05". Hours do not wrap at
    // 24, so 90000 gives "25:00:00".
    val h = this / 3600
    val m = (this % 3600) / 60
    val s = this % 60
    return String.format("%02d:%02d:%02d", h, m, s)
}
@JvmName("second2hmsOf") fun second2hms(n: Int) = n.second2hms()
