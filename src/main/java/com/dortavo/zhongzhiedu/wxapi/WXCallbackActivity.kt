package com.dortavo.zhongzhiedu.wxapi

import android.content.Intent
import android.os.Bundle
import com.dortavo.zhongzhiedu.App
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** What WeChat's two callback screens share: the intent WeChat starts them with goes to the SDK, which calls onResp. */
abstract class WXCallbackActivity : BaseActivity(), IWXAPIEventHandler {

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
}
