package com.dortavo.zhongzhiedu.wxapi

import com.dortavo.zhongzhiedu.App
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.WXUseInfoBean
import com.dortavo.zhongzhiedu.model.bean.WechatLoginBean
import com.mirivo.okhttplib.utils.toast
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import rxhttp.toClass
import rxhttp.wrapper.param.RxHttp

/**
 * WeChat's callback for the SendAuth request sent by NoticeActivity: the returned code is exchanged
 * for an access token, then the user's openid/unionid are saved to the account.
 */
class WXEntryActivity : WXCallbackActivity() {

    override fun onResp(resp: BaseResp?) {
        val code = (resp as? SendAuth.Resp)?.code
        // Refused, cancelled or not an auth reply.
        if (resp?.errCode != BaseResp.ErrCode.ERR_OK || code.isNullOrEmpty()) {
            finish()
            return
        }
        rxScope({
            val login = RxHttp.get("https://api.weixin.qq.com/sns/oauth2/access_token")
                .add("appid", App.WX_APP_ID)
                .add("secret", App.WX_APP_SECRET)
                .add("code", code)
                .add("grant_type", "authorization_code")
                .toClass<WechatLoginBean>()
                .await()
            val info = RxHttp.get("https://api.weixin.qq.com/sns/userinfo")
                .add("access_token", login.access_token)
                .add("openid", login.openid)
                .toClass<WXUseInfoBean>()
                .await()
            Api.requestSavePersonalInfo(openId = info.openid, unionId = info.unionid)
            "关联成功".toast()
            finish()
        }, true) {
            finish()
        }
    }
}
