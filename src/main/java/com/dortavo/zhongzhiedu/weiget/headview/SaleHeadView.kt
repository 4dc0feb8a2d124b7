/*
 * Header for the sales screen: it widens its root row to the screen width, and its button opens
 * the withdraw screen, with rapid repeat taps filtered out.
 */
package com.dortavo.zhongzhiedu.weiget.headview

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.ScreenUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.ui.mine.sale.WithdrawActivity
import com.mirivo.okhttplib.view.roundview.RoundTextView

class SaleHeadView(context: Context) : BaseView(context) {
    override fun inflaterLayout(): Int {
        return R.layout.head_sale
    }

    override fun initView(view: View?) {
        super.initView(view)
        val bannerView = findViewById<LinearLayout>(R.id.ll)
        val layoutParams = findViewById<LinearLayout>(R.id.ll).layoutParams
        layoutParams.width = ScreenUtils.getScreenWidth()
        bannerView.layoutParams = layoutParams

        // ignore clicks that come within 1s of the previous one
        var lastClick = 0L
        findViewById<RoundTextView>(R.id.tv_withdraw).setOnClickListener {
            val interval = System.currentTimeMillis() - lastClick
            // The time is stored before the check, so ignored taps also restart the window: taps
            // at 0, 800 and 1600 ms open the screen once. The very first tap always passes, since
            // lastClick starts at 0.
            lastClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            WithdrawActivity.startAction(mContext)
        }
    }


}
