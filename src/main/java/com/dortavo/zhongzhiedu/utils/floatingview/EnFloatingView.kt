package com.dortavo.zhongzhiedu.utils.floatingview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.dortavo.zhongzhiedu.R

class EnFloatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FloatingMagnetView(context, attrs) {

    private val icon: ImageView

    init {
        inflate(context, R.layout.view_en_floating, this)
        icon = findViewById(R.id.iv_float_icon)
    }

    fun setIconImage(@DrawableRes resId: Int) {
        icon.setImageResource(resId)
    }
}
