// Stand-in for BannerViewPager (com.zhpan.bannerview): a ViewPager of adapter-bound pages that scrolls
// itself every few seconds, with a row of rounded slider marks at the bottom as the page indicator.
package com.zhpan.bannerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class BannerViewPager<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var adapter: BaseBannerAdapter<T>? = null
    private val data = ArrayList<T>()
    private val indicator = Indicator(context)
    private val pager = object : ViewPager(context) {
        override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
            super.onPageScrolled(position, offset, offsetPixels)
            val shown = if (offset > 0.5f) position + 1 else position
            if (shown != indicator.current) {
                indicator.current = shown
                indicator.invalidate()
            }
        }
    }
    private val loop = Handler(Looper.getMainLooper())
    private var resumed = true
    private val scroll = object : Runnable {
        override fun run() {
            if (data.size > 1) pager.currentItem = (pager.currentItem + 1) % data.size
            loop.postDelayed(this, INTERVAL)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    }

    fun setIndicatorStyle(style: Int) { indicator.style = style }
    fun setIndicatorSliderGap(gap: Int) { indicator.gap = gap; indicator.requestLayout() }
    fun setIndicatorSlideMode(mode: Int) { indicator.mode = mode }
    fun setIndicatorSliderColor(normal: Int, checked: Int) { indicator.normal = normal; indicator.checked = checked; indicator.invalidate() }
    fun setIndicatorSliderWidth(width: Int) { indicator.w = width; indicator.requestLayout() }
    fun setIndicatorHeight(height: Int) { indicator.h = height; indicator.requestLayout() }
    fun setIndicatorMargin(left: Int, top: Int, right: Int, bottom: Int) {
        (indicator.layoutParams as LayoutParams).setMargins(left, top, right, bottom)
        indicator.requestLayout()
    }

    /** Builds the pager from the adapter set so far; pages come with refreshData. */
    fun create() {
        pager.adapter = Pages()
        restart()
    }

    fun refreshData(list: List<T>?) {
        data.clear()
        list?.let { data.addAll(it) }
        indicator.count = data.size
        indicator.current = 0
        indicator.requestLayout()
        pager.adapter?.notifyDataSetChanged()
        pager.currentItem = 0
        restart()
    }

    fun onPause() { resumed = false; restart() }
    fun onResume() { resumed = true; restart() }
    fun onDestroy() { resumed = false; restart() }

    override fun onAttachedToWindow() { super.onAttachedToWindow(); restart() }
    override fun onDetachedFromWindow() { super.onDetachedFromWindow(); restart() }

    private fun restart() {
        loop.removeCallbacks(scroll)
        if (resumed && isAttachedToWindow && data.size > 1) loop.postDelayed(scroll, INTERVAL)
    }

    private inner class Pages : PagerAdapter() {
        override fun getCount() = data.size
        override fun isViewFromObject(view: View, obj: Any) = view === obj
        override fun getItemPosition(obj: Any) = POSITION_NONE
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val a = adapter ?: return View(context).also { container.addView(it) }
            val view = LayoutInflater.from(context).inflate(a.getLayoutId(0), container, false)
            a.bindData(BaseViewHolder(view), data[position], position, data.size)
            container.addView(view)
            return view
        }
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
    }

    private class Indicator(context: Context) : View(context) {
        private val density = context.resources.displayMetrics.density
        var count = 0
        var current = 0
        var style = 0
        var mode = 0
        var gap = (6 * density).toInt()
        var w = (6 * density).toInt()
        var h = (6 * density).toInt()
        var normal = Color.parseColor("#80FFFFFF")
        var checked = Color.WHITE
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val rect = RectF()

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
            if (count > 1) setMeasuredDimension(count * w + (count - 1) * gap, h) else setMeasuredDimension(0, 0)

        override fun onDraw(canvas: Canvas) {
            for (i in 0 until count) {
                paint.color = if (i == current) checked else normal
                rect.set((i * (w + gap)).toFloat(), 0f, (i * (w + gap) + w).toFloat(), h.toFloat())
                canvas.drawRoundRect(rect, h / 2f, h / 2f, paint)
            }
        }
    }

    private companion object {
        const val INTERVAL = 3000L
    }
}
