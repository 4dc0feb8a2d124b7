/*
 * A rounded pill label that shows a gender symbol before its text. init sets its height, padding,
 * centring and text size from dimension resources, and setSexText picks pink or blue styling by
 * tag.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity

import com.blankj.utilcode.util.SizeUtils
import com.dortavo.zhongzhiedu.R
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.view.roundview.RoundTextView

class TagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RoundTextView(context, attrs, defStyleAttr) {

    companion object {
        const val SEX_WOMAN = 0
        const val SEX_MAN = 1
    }

    init {
        height = Mirivo.getDimension(R.dimen.dp_13).toInt()
        setPadding(
            Mirivo.getDimension(R.dimen.dp_5).toInt(), 0,
            Mirivo.getDimension(R.dimen.dp_5).toInt(), 0
        )
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Mirivo.getDimension(R.dimen.sp_9))
        // The pixel dimension is converted to dp with px2dp before it is set as the corner radius.
        delegate.cornerRadius = SizeUtils.px2dp(Mirivo.getDimension(R.dimen.dp_9))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    }

    /**
     * 设置显示的text
     */
    fun setSexText(mText: String, tag: Int = SEX_WOMAN) {
        // A tag other than SEX_WOMAN or SEX_MAN leaves the text and colours unchanged.
        when (tag) {
            SEX_WOMAN -> {
                text = "♀$mText"
                setTextColor(Color.parseColor("#F759AB"))
                // The background repeats the text colour with a leading 33 alpha byte, giving a
                // translucent tint of it.
                delegate.backgroundColor = Color.parseColor("#33F759AB")
            }
            SEX_MAN -> {
                text = "♂$mText"
                setTextColor(Color.parseColor("#1890FF"))
                delegate.backgroundColor = Color.parseColor("#331890FF")
            }
        }
    }

}
