/*
 * Header with a tip text stretched to screen width and an optional more link. Clicks on the link
 * are throttled and passed to the caller's callback; setbgColor recolours the tip from a colour
 * resource id.
 */
package com.dortavo.zhongzhiedu.weiget.headview

import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.weiget.TextViewIndex
import com.mirivo.okhttplib.utils.Mirivo

class TipHeadView(context: Context) : BaseView(context) {
    override fun inflaterLayout(): Int? {
        return R.layout.head_tip
    }

    override fun initView(view: View?) {
        super.initView(view)
        findViewById<TextViewIndex>(R.id.tv_tip).setWidth(ScreenUtils.getScreenWidth())
    }

    fun setTip(tip: String, showMore: Boolean = false, onClick: (() -> Unit?)? = null) {
        findViewById<TextViewIndex>(R.id.tv_tip).text = tip
        // When showMore is false, the more view's visibility and any earlier listener stay as they
        // were.
        if (showMore) {
            findViewById<TextView>(R.id.tv_more).visibility = VISIBLE
            // Each setTip call creates a new timer. Because it is updated before the check, taps
            // at 5000 and 5600 ms let only the first through.
            var lastClick = 0L
            findViewById<TextView>(R.id.tv_more).setOnClickListener {
                // ignore clicks within one second of the previous one
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000L) return@setOnClickListener
                onClick?.invoke()
            }
        }
    }

    fun setbgColor(color: Int) {
        findViewById<TextViewIndex>(R.id.tv_tip).setBackgroundColor(Mirivo.getColor(color))
    }
}
