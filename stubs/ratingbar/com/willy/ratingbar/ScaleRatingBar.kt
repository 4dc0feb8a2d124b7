// Stand-in for SimpleRatingBar's ScaleRatingBar (com.willy.ratingbar): five drawn stars, filled up to the
// rating; a touch (while enabled) sets the rating to the touched star.
package com.willy.ratingbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

class ScaleRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    fun interface OnRatingChangeListener {
        fun onRatingChange(ratingBar: ScaleRatingBar, rating: Float, fromUser: Boolean)
    }

    private var listener: OnRatingChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val star = Path()
    private val density = resources.displayMetrics.density

    private var current = 0f
    var rating: Float
        get() = current
        set(value) = setRating(value, false)

    fun setOnRatingChangeListener(listener: OnRatingChangeListener) {
        this.listener = listener
    }

    private fun setRating(value: Float, fromUser: Boolean) {
        val r = value.coerceIn(0f, STARS.toFloat())
        if (r == current) return
        current = r
        invalidate()
        listener?.onRatingChange(this, r, fromUser)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = (20 * density).toInt()
        setMeasuredDimension(
            resolveSize(STARS * size + (STARS - 1) * gap() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(size + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    private fun gap() = (4 * density).toInt()

    private fun starSize() = minOf(
        (width - paddingLeft - paddingRight - (STARS - 1) * gap()) / STARS.toFloat(),
        (height - paddingTop - paddingBottom).toFloat()
    )

    override fun onDraw(canvas: Canvas) {
        val s = starSize()
        if (s <= 0) return
        star.reset()
        for (i in 0 until 10) {
            val radius = if (i % 2 == 0) s / 2 else s / 5
            val angle = Math.PI / 5 * i - Math.PI / 2
            val x = (s / 2 + radius * cos(angle)).toFloat()
            val y = (s / 2 + radius * sin(angle)).toFloat()
            if (i == 0) star.moveTo(x, y) else star.lineTo(x, y)
        }
        star.close()
        for (i in 0 until STARS) {
            canvas.save()
            canvas.translate(paddingLeft + i * (s + gap()), paddingTop.toFloat())
            paint.color = EMPTY
            canvas.drawPath(star, paint)
            val fill = (rating - i).coerceIn(0f, 1f)
            if (fill > 0) {
                canvas.clipRect(0f, 0f, s * fill, s)
                paint.color = FILLED
                canvas.drawPath(star, paint)
            }
            canvas.restore()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        val s = starSize()
        if (s > 0) setRating(ceil((event.x - paddingLeft) / (s + gap())), true)
        if (event.action == MotionEvent.ACTION_UP) performClick()
        return true
    }

    private companion object {
        /**
         * Five stars are fixed and attrs only goes to View: no srb_ attribute is read, so the XML
         * star count, rating, step size, drawables and indicator or clickable flags do nothing.
         * The library's ScaleRatingBar reads all of these from XML.
         */
        const val STARS = 5
        val FILLED = Color.parseColor("#FFB400")
        val EMPTY = Color.parseColor("#E0E0E0")
    }
}
