/*
 * Shows an order confirmation screen for one commodity, lets the user pick a delivery address,
 * then submits the purchase. The commodity comes in through the "type" extra set by startAction
 * and fills the views in initView. Picking an address opens AddressActivity for a result, which
 * stores its id in addressId and refreshes the address row. The buy button sends the request only
 * once addressId is set, and on return opens PaySuccessActivity and closes this screen.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.AddressBean
import com.dortavo.zhongzhiedu.model.bean.Commodity
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.toast
import com.wuyr.activitymessenger.ActivityMessenger
import com.wuyr.activitymessenger.putExtras

import kotlinx.android.synthetic.main.activity_confirm_book_order.*

class ConfirmBookOrderActivity : BaseTitleActivity() {
    companion object{
        fun startAction(context: Context, commodity: Commodity?){
            context.startActivity(Intent(context, ConfirmBookOrderActivity::class.java).putExtras("type" to commodity))
        }
    }
    // Read lazily so the intent is available; null if no Commodity extra was passed, which leaves
    // the views unfilled and sends a null id when buying.
    val bean  by lazy {
        intent.getParcelableExtra<Commodity>("type")
    }
    // -1 means no address chosen yet; the buy handler refuses to submit while it holds this value.
    var addressId = -1
    override fun inflaterLayout(): Int? {
        return R.layout.activity_confirm_book_order
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        bean?.apply {
            imageView14.glide(fileUrl)
            textView45.text = name
            tv_price.text = "${coinPrice}积分"
            textView48.text = "${coinPrice}积分"
        }
        isAddress("","")
    }
    // An empty name selects placeholder mode, hiding the name line and showing an orange prompt;
    // any other name shows both given strings.
    fun isAddress(name:String,address:String){
        if (name.isEmpty()){
            tv_name.visibility = View.GONE
            tv_address.setTextColor(Mirivo.getColor(R.color.app_orange))
            tv_address.text = "选择地址"
            tv_name.text = "选择地址"
        }else{
            tv_name.visibility = View.VISIBLE
            tv_address.setTextColor(Mirivo.getColor(R.color.m666666))
            tv_name.text = name
            tv_address.text = address
        }
    }
    override fun setTitle(): String? {
        return "确认订单"
    }

    override fun initListener() {
        super.initListener()
        // Repeated taps within one second are ignored
        var lastAddressClick = 0L
        ll_address.setOnClickListener {
            val interval = System.currentTimeMillis() - lastAddressClick
            // The timestamp updates even on ignored taps, so with taps at 0, 800 and 1600 ms only
            // the first opens the picker.
            lastAddressClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            ActivityMessenger.startActivityForResult<AddressActivity>(this, "isResult" to true) { result ->
                result?.apply {
                    val addressBean = getParcelableExtra<AddressBean>("data")
                    // The !! throws if the result has no AddressBean or its id is null.
                    addressId = addressBean?.id!!
                    isAddress(addressBean.receiveName+" "+addressBean.receivePhone,addressBean.receiveArea+" "+addressBean.receiveAddress)
                }
            }
        }
        var lastBuyClick = 0L
        tv_buy.setOnClickListener {
            val interval = System.currentTimeMillis() - lastBuyClick
            lastBuyClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            if (addressId == -1) {
               "请选择地址".toast()
            }else{
                // The toast, navigation and finish run only after the request returns.
                rxScope({
                    val integer = bean?.id
                    val buyBean = Api.requestGoldBuyGoods(integer , 3, addressId)
                    "购买成功".toast()
                    PaySuccessActivity.startAction(this@ConfirmBookOrderActivity,buyBean)
                    finish()
                }, true)
            }
        }
    }
}
