// Stand-in for AHBottomNavigation (com.aurelhubert.ahbottomnavigation): a row of equal tabs (icon over
// title); a tap asks the listener and, when it agrees, marks that tab selected.
package com.aurelhubert.ahbottomnavigation

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class AHBottomNavigation @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    enum class TitleState { ALWAYS_SHOW }

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, wasSelected: Boolean): Boolean
    }

    private var listener: OnTabSelectedListener? = null
    private var forceTint = true
    private var titleState = TitleState.ALWAYS_SHOW
    private var current = 0
    private val accent: Int = TypedValue().let {
        if (context.theme.resolveAttribute(android.R.attr.colorAccent, it, true) && it.type >= TypedValue.TYPE_FIRST_COLOR_INT
            && it.type <= TypedValue.TYPE_LAST_COLOR_INT) it.data else Color.parseColor("#F63640")
    }

    init {
        orientation = HORIZONTAL
        if (background == null) setBackgroundColor(Color.WHITE)
    }

    fun setForceTint(forceTint: Boolean) {
        this.forceTint = forceTint
        refresh()
    }

    fun setTitleState(titleState: TitleState) {
        this.titleState = titleState
        refresh()
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        this.listener = listener
    }

    internal fun addItem(title: CharSequence?, icon: Drawable?) {
        val position = childCount
        val density = resources.displayMetrics.density
        val tab = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            setPadding(0, (6 * density).toInt(), 0, (6 * density).toInt())
            addView(ImageView(context).apply { setImageDrawable(icon?.mutate()) }, LayoutParams((24 * density).toInt(), (24 * density).toInt()))
            addView(TextView(context).apply { text = title; setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f); gravity = Gravity.CENTER })
            setOnClickListener {
                val wasSelected = position == current
                if (listener?.onTabSelected(position, wasSelected) != false) {
                    current = position
                    refresh()
                }
            }
        }
        addView(tab, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        refresh()
    }

    private fun refresh() {
        for (i in 0 until childCount) {
            val tab = getChildAt(i) as LinearLayout
            val selected = i == current
            val color = if (selected) accent else INACTIVE
            tab.isSelected = selected
            (tab.getChildAt(0) as ImageView).run { if (forceTint) setColorFilter(color) else clearColorFilter() }
            (tab.getChildAt(1) as TextView).setTextColor(color)
        }
    }

    private companion object {
        val INACTIVE = Color.parseColor("#747474")
    }
}
