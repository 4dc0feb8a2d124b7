package com.dortavo.zhongzhiedu.utils.floatingview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.max

/**
 * A floating button that can be dragged anywhere inside its parent and, when let go, slides to the
 * nearer side, keeping the side margin it was laid out with. A tap goes to the listener's onClick.
 */
open class FloatingMagnetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var magnetViewListener: MagnetViewListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downRawX = 0f
    private var downRawY = 0f
    private var downTranslationX = 0f
    private var downTranslationY = 0f
    private var isDragging = false

    init {
        isClickable = true
        setOnClickListener { magnetViewListener?.onClick(this) }
    }

    fun setMagnetViewListener(listener: MagnetViewListener?) {
        magnetViewListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val parentView = parent as? View ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                animate().cancel()
                downRawX = event.rawX
                downRawY = event.rawY
                downTranslationX = translationX
                downTranslationY = translationY
                isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downRawX
                val dy = event.rawY - downRawY
                if (!isDragging && max(abs(dx), abs(dy)) > touchSlop) isDragging = true
                if (isDragging) {
                    // Kept inside the parent's bounds.
                    translationX = (downTranslationX + dx).coerceIn(-left.toFloat(), (parentView.width - right).toFloat())
                    translationY = (downTranslationY + dy).coerceIn(-top.toFloat(), (parentView.height - bottom).toFloat())
                }
            }
            MotionEvent.ACTION_UP -> if (isDragging) moveToEdge() else performClick()
            MotionEvent.ACTION_CANCEL -> if (isDragging) moveToEdge()
        }
        return true
    }

    private fun moveToEdge() {
        val parentWidth = (parent as? View)?.width ?: return
        val params = layoutParams as? MarginLayoutParams
        val margin = max(params?.leftMargin ?: 0, params?.rightMargin ?: 0)
        val targetLeft = if (left + translationX + width / 2f < parentWidth / 2f) margin else parentWidth - width - margin
        animate().translationX((targetLeft - left).toFloat()).setDuration(300).start()
    }
}
