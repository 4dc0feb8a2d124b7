package com.dortavo.zhongzhiedu.wxapi

import com.dortavo.zhongzhiedu.model.event.RefreshRechargSuccessEvent
import com.mirivo.okhttplib.eventbus.REventBus
import com.mirivo.okhttplib.utils.toast
import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * WeChat Pay's result for the PayReq sent by CoinActivity. errCode 0 means paid, and CoinActivity
 * reloads the balance on RefreshRechargSuccessEvent.
 */
class WXPayEntryActivity : WXCallbackActivity() {

    override fun onResp(resp: BaseResp?) {
        if (resp?.errCode == BaseResp.ErrCode.ERR_OK) {
            REventBus.sendEvent(RefreshRechargSuccessEvent())
        } else {
            "支付未完成".toast()
        }
        finish()
    }
}
