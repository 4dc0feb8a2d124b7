/*
 * Inflates a confirm layout and passes taps on its confirm text to the onClick callback, dropping
 * taps that come too soon after the previous tap.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.mirivo.okhttplib.view.roundview.RoundTextView

class ConfirmView(
    context: Context,
    attributeSet: AttributeSet? = null,
    var onClick: ((TextView) -> Unit)? = null
) :
    BaseView(context, attributeSet) {
    override fun inflaterLayout() = R.layout.layout_confirm
    override fun initListener() {
        super.initListener()
        val confirm = findViewById<View>(R.id.tv_confirm)
        //最后点击时间
        var lastClick: Long = 0
        confirm.setOnClickListener {
            val time: Long = 1000
            //当前时间
            val currentTimeMillis = System.currentTimeMillis()
            val v = currentTimeMillis - lastClick
            // The last tap time is updated even for dropped taps, so taps 600 ms apart keep being
            // dropped: each gap is measured from the previous tap, not from the last accepted one.
            lastClick = System.currentTimeMillis()
            if (v < time) {
                return@setOnClickListener
            }
            onClick?.invoke(findViewById<RoundTextView>(R.id.tv_confirm))
        }
    }
}
