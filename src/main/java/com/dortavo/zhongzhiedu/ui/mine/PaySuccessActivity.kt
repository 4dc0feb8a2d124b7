/*
 * Shows a payment-success screen for a BuyBean passed in the launching intent under the key
 * "type". When data is initialised, it posts a PaySuccessEvent through REventBus and fills in the
 * purchase time and points from the bean. The single button closes the screen.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.model.bean.BuyBean
import com.dortavo.zhongzhiedu.model.event.PaySuccessEvent
import com.mirivo.okhttplib.eventbus.REventBus
import com.mirivo.okhttplib.view.roundview.RoundTextView
import com.wuyr.activitymessenger.putExtras

class PaySuccessActivity : BaseTitleActivity() {
    companion object{
        fun startAction(context: Context,buyBean: BuyBean){
            context.startActivity(Intent(context, PaySuccessActivity::class.java).putExtras("type" to buyBean))
        }
    }
    /**
     * This is read on first use. If the extra is absent it is null, so the time view gets null
     * text and the points text becomes "null积分".
     */
    private val bean:BuyBean? by lazy { intent?.getParcelableExtra<BuyBean?>("type")}
    override fun setTitle(): String {
        return "支付成功";
    }

    override fun inflaterLayout(): Int {
        return R.layout.activity_pay_success;
    }

    override fun initData() {
        super.initData()
        // The event is posted every time initData runs, before any view is filled.
        REventBus.sendEvent(PaySuccessEvent())
        findViewById<TextView>(R.id.tv_time).text=bean?.buyTime
        findViewById<TextView>(R.id.tv_jifen).text="${bean?.gold}积分";
    }

    override fun initListener() {
        super.initListener()
        // lastClick is captured by the click lambda. On the first click it is 0, so the interval
        // is large and the screen finishes at once.
        var lastClick = 0L
        findViewById<RoundTextView>(R.id.btn).setOnClickListener {
            // Ignore clicks within 1 second of the previous one
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            finish()
        }
    }
}
