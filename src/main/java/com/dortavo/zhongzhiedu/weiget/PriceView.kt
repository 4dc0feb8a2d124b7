/*
 * Shows a price string after a ¥ sign, with the integer and decimal parts in separate font sizes.
 * The three sizes are read once from XML attributes when the view is built, falling back to
 * dimension resources. setText builds the spanned text through SpanUtils, which writes it into
 * this view on create().
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.util.AttributeSet
import com.blankj.utilcode.util.SpanUtils
import com.dortavo.zhongzhiedu.R
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.view.roundview.RoundTextView

/**
 * 简述　　: 价格显示类
 */
class PriceView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) :
    RoundTextView(context, attributeSet) {
    private var beforeSize: Float = 0f
    private var middleSize: Float = 0f
    private var afterSize: Float = 0f

    init {
        context.theme.obtainStyledAttributes(attributeSet, R.styleable.PriceView, 0, 0).apply {
            try {
                // Dimensions are returned in pixels.
                beforeSize = getDimension(R.styleable.PriceView_beforeSize,Mirivo.getDimension(R.dimen.sp_14))
                middleSize = getDimension(R.styleable.PriceView_middleSize,Mirivo.getDimension(R.dimen.sp_20))
                afterSize = getDimension(R.styleable.PriceView_afterSize,Mirivo.getDimension(R.dimen.sp_15))
            } finally {
                recycle()
            }
        }
    }
    /**
     * Input with a dot keeps its decimal digits as given, so "19.9" shows 19.9, not 19.90. Input
     * without a dot gets ".00" added, so "20" shows 20.00. The ¥ sign is always followed by a 10
     * px space.
     */
    fun setText(price: String){
        if(price.contains(".")){
            val split = price.split(".")
            val pre = split[0]
            val after = split[1]
            with(SpanUtils.with(this)){
                append("¥")
                appendSpace(10)
                setFontSize(beforeSize.toInt())
                append(pre)
                setFontSize(middleSize.toInt())
                append(".$after")
                setFontSize(afterSize.toInt())
                create()
            }
        }else{
            with(SpanUtils.with(this)){
                append("¥")
                appendSpace(10)
                setFontSize(beforeSize.toInt())
                append(price)
                setFontSize(middleSize.toInt())
                append(".00")
                setFontSize(afterSize.toInt())
                create()
            }
        }
    }
}
