/*
 * Shows a delivery-address form that is either blank or prefilled from an AddressBean passed in
 * the launching intent. startAction stores the optional bean under the extra key "type", and the
 * lazy data property reads it back. The title, the prefilling and the id sent on save all depend
 * on whether that bean is null. A city picker fills the area field, and saving checks four fields,
 * sends them through Api.requestAddressUpdate, posts RefreshAddressEvent and closes the screen.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.AddressBean
import com.dortavo.zhongzhiedu.model.event.RefreshAddressEvent
import com.lxj.xpopup.XPopup
import com.lxj.xpopupext.listener.CityPickerListener
import com.lxj.xpopupext.popup.CityPickerPopup
import com.mirivo.okhttplib.eventbus.REventBus
import com.mirivo.okhttplib.utils.checkEmpty
import com.mirivo.okhttplib.utils.text
import com.mirivo.okhttplib.utils.toast
import com.mirivo.okhttplib.view.EditTextWithClear
import com.mirivo.okhttplib.view.roundview.RoundTextView
import com.wuyr.activitymessenger.putExtras

class AddAddressActivity : BaseTitleActivity() {

    companion object {
        /**
         * Omitting itemData opens the screen with no bean. The extra key must match the one read
         * by the data property.
         */
        fun startAction(context: Context, itemData: AddressBean? = null) =
            context.startActivity(Intent(context, AddAddressActivity::class.java).putExtras("type" to itemData))
    }

    /**
     * Lazy, so the intent extra is read once, on first access.
     */
    val data: AddressBean? by lazy {
        intent.getParcelableExtra<AddressBean?>("type")
    }

    override fun setTitle(): String? {
        return if (data == null) {
            "新增地址"
        } else {
            "修改地址"
        }
    }

    override fun inflaterLayout(): Int? {
        return R.layout.activity_add_address
    }

    override fun initData() {
        super.initData()
        // Runs only when a bean was passed in; otherwise the fields keep their layout contents.
        data?.run {
            findViewById<EditTextWithClear>(R.id.et_name).setText(receiveName)
            findViewById<EditTextWithClear>(R.id.et_phone).setText(receivePhone)
            findViewById<EditTextWithClear>(R.id.et_address).setText(receiveAddress)
            findViewById<TextView>(R.id.tv_address).setText(receiveArea)
        }
    }

    override fun initListener() {
        super.initListener()
        // A local captured by the lambda, so each listener keeps its own timestamp across clicks.
        var lastClickAddress = 0L
        findViewById<TextView>(R.id.tv_address).setOnClickListener {
            // ignore repeated clicks within one second
            val interval = System.currentTimeMillis() - lastClickAddress
            // The timestamp is updated even for rejected clicks. After an accepted click, clicks
            // at 400 ms and 800 ms are ignored, and one at 1500 ms measures 700 ms from the last
            // click, so it is ignored too.
            lastClickAddress = System.currentTimeMillis()
            if (interval < 1000) return@setOnClickListener
            XPopup.Builder(this)
                    .asCustom(CityPickerPopup(this).apply {
                        setCityPickerListener(object : CityPickerListener {
                            override fun onCityConfirm(province: String, city: String, area: String, parentView: View?) {
                                // The three parts are joined with no separator, and this exact
                                // text is sent as the area on save.
                                this@AddAddressActivity.findViewById<TextView>(R.id.tv_address).setText("${province}${city}${area}")
                            }

                            override fun onCityChange(province: String, city: String, area: String) {
                            }
                        })
                    }).show()
        }

        var lastClickSave = 0L
        findViewById<RoundTextView>(R.id.tv_save).setOnClickListener {
            // ignore repeated clicks within one second
            val interval = System.currentTimeMillis() - lastClickSave
            lastClickSave = System.currentTimeMillis()
            if (interval < 1000) return@setOnClickListener
            // Checks run in form order. The first null result ends the handler before any request
            // is made.
            checkEmpty(findViewById<EditTextWithClear>(R.id.et_name), "请输入收货人姓名") ?: return@setOnClickListener
            checkEmpty(findViewById<EditTextWithClear>(R.id.et_phone), "请输入收货人手机号") ?: return@setOnClickListener
            checkEmpty(findViewById<TextView>(R.id.tv_address), "请输入所在地区") ?: return@setOnClickListener
            checkEmpty(findViewById<EditTextWithClear>(R.id.et_address), "请输入收货人详细地址") ?: return@setOnClickListener
            rxScope({
                // The id is -1 when no bean was passed in. The arguments go in the order detail,
                // area, name, phone, which is not the on-screen order.
                Api.requestAddressUpdate(
                    data?.id ?: -1,
                    text(findViewById(R.id.et_address)),
                    text(findViewById(R.id.tv_address)),
                    text(findViewById(R.id.et_name)),
                    text(findViewById(R.id.et_phone)),
                )
                toast("添加成功")
                // Because these lines follow the request in the same block, they are skipped if
                // the request call throws.
                REventBus.sendEvent(RefreshAddressEvent())
                finishDelay()
            }, true)
        }

    }


}
