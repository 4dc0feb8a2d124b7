package com.dortavo.zhongzhiedu.wxapi

import android.content.Intent
import android.os.Bundle
import com.dortavo.zhongzhiedu.App
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.dortavo.zhongzhiedu.model.event.RefreshRechargSuccessEvent
import com.mirivo.okhttplib.eventbus.REventBus
import com.mirivo.okhttplib.utils.toast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat Pay's result for the PayReq sent by CoinActivity. errCode 0 means paid, and CoinActivity
 * reloads the balance on RefreshRechargSuccessEvent.
 */
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    private val api by lazy { WXAPIFactory.createWXAPI(this, App.WX_APP_ID, false) }

    override fun inflaterLayout(): Int? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp?.errCode == BaseResp.ErrCode.ERR_OK) {
            REventBus.sendEvent(RefreshRechargSuccessEvent())
        } else {
            "支付未完成".toast()
        }
        finish()
    }
}
