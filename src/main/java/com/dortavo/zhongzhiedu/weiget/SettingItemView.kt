/*
 * Builds one row of a settings list from XML attributes. initAttr copies the attributes into
 * fields and recycles the typed array, then initData applies those fields to the title, hint,
 * divider and icon views of the inflated layout. initData shows XML values only after initAttr has
 * run. Later text changes go straight to the child views through setLeftText and setRightText and
 * leave the stored fields unchanged. onSizeChanged keeps the inner container's height equal to
 * this view's.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.mirivo.okhttplib.utils.Mirivo

/**
 * 简述　　: 设置页面的设置按钮
 */
class SettingItemView constructor(
    context: Context, attributeSet: AttributeSet? = null
) : BaseView(context, attributeSet) {
    /*左侧按钮的图片资源ID*/
    private var leftIcon = 0
    /*左侧的按钮文字*/
    private var leftText = ""
    /*右侧按钮的文字*/
    private var rightText = ""
    /*左侧文字的颜色*/
    private var leftTextColor = 0
    /*右侧文字的颜色*/
    private var rightTextColor = 0
    /*是否显示分割线*/
    private var isShowDivide = true
    /*是否显示右侧图片*/
    private var isShowRightIcon = true
    /*是否存在圆形背景*/
    private var isRound = false

    override fun inflaterLayout() = R.layout.view_setting_item

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The height is set and then the same params object is assigned back, because assigning
        // layoutParams is what requests a new layout pass; changing the field alone would not.
        findViewById<ConstraintLayout>(R.id.rc).layoutParams.apply {
            height = h
        }.apply {
            findViewById<ConstraintLayout>(R.id.rc).layoutParams = this
        }
    }

    override fun initAttr(context: Context, attributeSet: AttributeSet?) {
        super.initAttr(context, attributeSet)
        context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.SettingItemView,
            0,
            0
        ).apply {
            try {
                // Missing strings become "". Colors fall back to m999999 and m333333, and the
                // divider and right icon default to shown.
                leftIcon = getResourceId(R.styleable.SettingItemView_leftIcon, 0)
                leftText = getString(R.styleable.SettingItemView_leftText) ?: ""
                rightText = getString(R.styleable.SettingItemView_rightText) ?: ""
                isShowDivide = getBoolean(R.styleable.SettingItemView_isShowDivide, true)
                isShowRightIcon = getBoolean(R.styleable.SettingItemView_isShowRightIcon, true)
                isRound = getBoolean(R.styleable.SettingItemView_isRound, false)
                rightTextColor = getColor(
                    R.styleable.SettingItemView_rightTextColor, Mirivo.getColor(
                        R.color.m999999
                    )
                )
                leftTextColor = getColor(
                    R.styleable.SettingItemView_leftTextColor,
                    Mirivo.getColor(R.color.m333333)
                )
            } finally {
                recycle()
            }

        }

    }

    override fun initData() {
        super.initData()
        // The ?. calls turn each line into a no-op when the layout has no view with that id.
        findViewById<TextView>(R.id.tv_title)?.text = leftText
        findViewById<TextView>(R.id.tv_title)?.setTextColor(leftTextColor)
        findViewById<TextView>(R.id.tv_hint)?.text = rightText
        findViewById<TextView>(R.id.tv_hint)?.setTextColor(rightTextColor)
        // The divider uses GONE and gives up its space, while a hidden right icon uses INVISIBLE
        // and keeps its space.
        findViewById<TextView>(R.id.tv_spliter)?.visibility = if (isShowDivide) View.VISIBLE else View.GONE
        findViewById<AppCompatImageView>(R.id.iv_image)?.visibility = if (isShowRightIcon) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        findViewById<ImageView>(R.id.iv)?.visibility = if (leftIcon == 0) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }

        // This block runs after the one above and overrides it, so with no icon (resource id 0)
        // the left image ends up GONE, not INVISIBLE; otherwise the image is loaded from leftIcon.
        if (leftIcon == 0) {
            findViewById<ImageView>(R.id.iv)?.visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv)?.setImageResource(leftIcon)
        }


    }

    fun setRightText(text: String) {
        findViewById<TextView>(R.id.tv_hint)?.text = text
    }

    fun setLeftText(text: String) {
        findViewById<TextView>(R.id.tv_title)?.text = text
    }

    /**
     * Returns the hint view itself, so callers can change more than its text.
     */
    val rightTextView: TextView get() = findViewById<TextView>(R.id.tv_hint)
}
