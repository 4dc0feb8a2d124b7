/*
 * Shows a forward and a back button and passes their taps to the two optional callbacks from the
 * constructor, which can be replaced later because they are vars. Each button keeps its own
 * last-tap time, so a tap on one never blocks the other.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.util.AttributeSet
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.mirivo.okhttplib.view.roundview.RoundTextView

/**
 * 简述　　: 前进按钮和后退按钮
 */
class NextView constructor(
    context: Context, attributeSet: AttributeSet? = null,
    var onClickRight: (() -> Unit)? = null,
    var onClickLeft: (() -> Unit)? = null
) :
    BaseView(context, attributeSet) {
    override fun inflaterLayout() = R.layout.layout_next

    override fun initListener() {
        super.initListener()
        // 1000 毫秒内的重复点击不响应
        var lastClickNext = 0L
        findViewById<RoundTextView>(R.id.iv_next).setOnClickListener {
            val interval = System.currentTimeMillis() - lastClickNext
            lastClickNext = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            onClickRight?.invoke()
        }
        var lastClickPre = 0L
        findViewById<RoundTextView>(R.id.iv_pre).setOnClickListener {
            val interval = System.currentTimeMillis() - lastClickPre
            lastClickPre = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            onClickLeft?.invoke()
        }
    }
}
