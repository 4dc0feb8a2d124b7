/*
 * Switches an answer button between normal, current, right, warning and error looks by changing
 * its text color and the background and stroke held by the RoundTextView delegate. No setter
 * resets everything, so the final look is whatever the last setter wrote plus anything earlier
 * setters left untouched. isNum picks a variant where the stroke is hidden instead of recolored.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.dortavo.zhongzhiedu.R
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.view.roundview.RoundTextView

/**
 * 简述　　: 答题按钮
 */
class NumView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) :
    RoundTextView(context, attributeSet) {


    /**
     * 设置错误样式
     */
    fun setError(isNum: Boolean = false) {
        setTextColor(Mirivo.getColor(R.color.app_red))
        delegate?.backgroundColor = Color.parseColor("#1AF34235")
        // With isNum the stroke is hidden by setting its width to 0 instead of recoloring it; only
        // setNormal(true) sets the width back to 1.
        if (isNum) {
            delegate?.strokeWidth = 0
        } else {
            delegate?.setStrokeColor(Mirivo.getColor(R.color.app_red))
        }
    }

    /**
     * 警告提示
     */
    fun setWaring(isNum: Boolean = false) {
        setTextColor(Mirivo.getColor(R.color.app_yellow))
        delegate?.backgroundColor = Color.parseColor("#1AF34235")
        if (isNum) {
            delegate?.strokeWidth = 0
        } else {
            delegate?.setStrokeColor(Mirivo.getColor(R.color.app_yellow))
        }
    }

    /**
     * 正确样式
     */
    fun setRight(isNum: Boolean = false) {
        setTextColor(Mirivo.getColor(R.color.colorAccent))
        if (isNum) {
            delegate?.strokeWidth = 0
        } else {
            delegate?.setStrokeColor(Mirivo.getColor(R.color.colorAccent))
        }
        delegate?.backgroundColor = Color.parseColor("#1A007AFF")
    }

    /**
     * 普通状态的样式
     */
    fun setNormal(isNum: Boolean = false) {
        // Only the isNum branch sets the stroke width, so after setError(true) a plain setNormal()
        // keeps the zero-width stroke.
        if (isNum) {
            delegate?.strokeWidth = 1
            delegate?.backgroundColor = Mirivo.getColor(R.color.white)
            delegate?.setStrokeColor(Mirivo.getColor(R.color.m999999))
        } else {
            delegate?.backgroundColor = Mirivo.getColor(R.color.meeeeee)
            delegate?.setStrokeColor(Mirivo.getColor(R.color.mdddddd))
        }
        setTextColor(Mirivo.getColor(R.color.m666666))
    }


    /**
     * 当前状态的样式
     */
    fun setCurrent(isNum: Boolean = false) {
        // Stroke width is not set here, so it keeps whatever value an earlier setter left.
        delegate?.backgroundColor = Mirivo.getColor(R.color.white)
        setTextColor(Mirivo.getColor(R.color.black))
        delegate?.setStrokeColor(Mirivo.getColor(R.color.colorAccent))
    }

}
