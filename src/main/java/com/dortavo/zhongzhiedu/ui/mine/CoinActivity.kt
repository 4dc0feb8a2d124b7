/*
 * Shows a recharge screen: it loads the coin balance and the recharge options from Api, renders
 * the options in a grid where at most one is selected, and starts an Alipay or WeChat payment for
 * the selected option. initData fills in the balance, preselects the first option and writes its
 * price on the pay button, and item clicks move the selection and update that label. A successful
 * payment posts RefreshRechargSuccessEvent, and receiveEvent answers it with another initData
 * call, which reloads the balance and options. The event is only received because
 * isRegisterEventBus returns true.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.RadioGroup
import android.widget.TextView

import com.android.peiwan.baseview.BaseTitleActivity
import com.android.peiwan.model.bean.RechargeConfig
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.WeixinBean
import com.dortavo.zhongzhiedu.model.event.RefreshRechargSuccessEvent
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.view.roundview.RoundConstraintLayout
import com.wuyr.activitymessenger.putExtras

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter
import me.jingbin.library.decoration.GridSpaceItemDecoration

class CoinActivity : BaseTitleActivity() {

    /**
     * Lazy, so it is built on first use in initView. Each item's look depends only on isCheck: a
     * selected item gets an accent stroke, accent text and a tinted background, and the others get
     * a grey stroke, dark text and a white background.
     */
    private val mAdapter by lazy {
        object : BaseRecyclerAdapter<RechargeConfig>(R.layout.item_recharge) {
            override fun bindView(
                holder: BaseByViewHolder<RechargeConfig>?,
                bean: RechargeConfig,
                position: Int) {
                val itemLayout = holder?.getView<RoundConstraintLayout>(R.id.item_recharge)
                itemLayout?.delegate?.strokeColor =
                    if (bean.isCheck) Mirivo.getColor(R.color.colorAccent) else Mirivo.getColor(
                        R.color.mcccccc)
                itemLayout?.delegate?.backgroundColor =
                    if (bean.isCheck) Color.parseColor("#0D0058A3") else Mirivo.getColor(R.color.white)
                holder?.setTextColor(R.id.tv_coin,
                    if (bean.isCheck) Mirivo.getColor(R.color.colorAccent) else Mirivo.getColor(
                        R.color.m333333))
                holder?.setTextColor(R.id.tv_money,
                    if (bean.isCheck) Mirivo.getColor(R.color.colorAccent) else Mirivo.getColor(
                        R.color.m333333))
                holder?.setText(R.id.tv_coin, bean.rechargeValue.toString())
                holder?.setText(R.id.tv_money, "¥${bean.rechargePrice}")
            }

        }
    }

    override fun inflaterLayout(): Int {
        return R.layout.activity_coin
    }

    //刷新成功
    override fun receiveEvent(event: Any) {
        super.receiveEvent(event)
        // Only the recharge-success event triggers a reload; other events are left to the base
        // class.
        when (event) {
            is RefreshRechargSuccessEvent -> {
                initData()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleBar.rightView.text = "账单"
        // This local is captured by the listener, so it keeps its value between clicks. The first
        // click always passes because it is measured from 0. Every click resets it, even an
        // ignored one. For example, clicks at 5000 ms and 5600 ms give an interval of 600, so the
        // second click is dropped.
        var lastBillClick = 0L
        titleBar.rightView.setOnClickListener {
            val interval = System.currentTimeMillis() - lastBillClick
            lastBillClick = System.currentTimeMillis()
            // ignore repeated clicks within a second
            if (interval < 1000L) return@setOnClickListener
            BillActivity.startAction(this@CoinActivity)
        }
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.run {
            adapter = mAdapter
            addItemDecoration(GridSpaceItemDecoration(
                Mirivo.getDimension(R.dimen.dp_15).toInt(), false).setNoShowSpace(0, 0))

            setOnItemClickListener { view, position ->
                mAdapter.data.forEach {
                    it.isCheck = false
                }
                mAdapter.getItemData(position).isCheck = !mAdapter.getItemData(position).isCheck
                this@CoinActivity.findViewById<TextView>(R.id.tv_pay).text = "支付 ¥${
                    mAdapter.data.filter {
                        it.isCheck
                    }[0].rechargePrice
                }"
                // Redraws every item, so the previously selected item loses its highlight as well.
                mAdapter.notifyDataSetChanged()
            }
        }
    }


    override fun initData() {
        super.initData()
        rxScope {
            Api.requestListRechargeInfo().let {
                findViewById<TextView>(R.id.tv_price).text = "${it.coin}"
                // Preselecting the first option gives the pay button a price and gives the pay
                // click a checked item to use.
                if (it.rechargeConfigList?.isNotEmpty()!!) {
                    it.rechargeConfigList[0].isCheck = true
                    findViewById<TextView>(R.id.tv_pay).text =
                        "支付 ¥${it.rechargeConfigList[0].rechargePrice}"
                }
                // Replacing the data also resets the selection to the first option after each
                // reload.
                mAdapter.setNewData(it.rechargeConfigList)
            }
        }
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initListener() {
        super.initListener()

        var lastPayClick = 0L
        findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            val interval = System.currentTimeMillis() - lastPayClick
            lastPayClick = System.currentTimeMillis()
            // ignore repeated clicks within a second
            if (interval < 1000L) return@setOnClickListener
            // list[0] is the single option that the grid click or initData marked as checked.
            mAdapter.data.filter {
                it.isCheck
            }.let { list ->
                if (findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId == R.id.rb_alipay) {
                    rxScope {
                        // The response body is passed straight to PayTask.payV2 as the order
                        // string.
                        Api.requestAlipay(list[0].id.toString()).body.let {
                            alipay(it)
                        }
                    }
                } else {
                    rxScope {
                        Api.requestWeixinpay(list[0].id.toString()).let {
                            wxpay(it)
                        }
                    }
                }
            }
        }
    }

    private fun alipay(body: String?) {
        // PayTask blocks until the payment ends, so it runs off the main thread; "9000" means paid.
        rxScope({
            val result = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                com.alipay.sdk.app.PayTask(this@CoinActivity).payV2(body, true)
            }
            if (result["resultStatus"] == "9000") com.mirivo.okhttplib.eventbus.REventBus.sendEvent(RefreshRechargSuccessEvent())
        })
    }

    private fun wxpay(weixinBean: WeixinBean?) {
        val api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, weixinBean?.appId, false)
        // Without the WeChat app, only a toast is shown and no request is sent.
        if (!api.isWXAppInstalled) return com.mirivo.okhttplib.utils.toast("请先安装微信")
        // The result arrives in wxapi.WXPayEntryActivity, which posts RefreshRechargSuccessEvent.
        api.sendReq(com.tencent.mm.opensdk.modelpay.PayReq().apply {
            // Every field is copied from the server's WeixinBean, and a null bean leaves them all
            // null.
            appId = weixinBean?.appId
            partnerId = weixinBean?.partnerId
            prepayId = weixinBean?.prepayId
            nonceStr = weixinBean?.nonceStr
            timeStamp = weixinBean?.timeStamp
            packageValue = weixinBean?.packageValue
            sign = weixinBean?.sign
        })
    }

    override fun setTitle(): String {
        return "充值"
    }

    //====================================啟動==================================================
    companion object {
        fun startAction(context: Context) {
            // Every screen that opens the recharge page goes through this helper.
            context.startActivity(Intent(context, CoinActivity::class.java).putExtras())
        }
    }
}
