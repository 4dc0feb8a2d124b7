package com.dortavo.zhongzhiedu.wxapi

import com.dortavo.zhongzhiedu.App
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.WXUseInfoBean
import com.dortavo.zhongzhiedu.model.bean.WechatLoginBean
import com.google.gson.Gson
import com.mirivo.okhttplib.utils.toast
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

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
            val login = wxGet(
                "https://api.weixin.qq.com/sns/oauth2/access_token?appid=${App.WX_APP_ID}" +
                        "&secret=${App.WX_APP_SECRET}&code=$code&grant_type=authorization_code",
                WechatLoginBean::class.java
            )
            val info = wxGet(
                "https://api.weixin.qq.com/sns/userinfo?access_token=${login.access_token}&openid=${login.openid}",
                WXUseInfoBean::class.java
            )
            Api.requestSavePersonalInfo(openId = info.openid, unionId = info.unionid)
            "关联成功".toast()
            finish()
        }, true) {
            finish()
        }
    }

    private suspend fun <T> wxGet(url: String, clazz: Class<T>): T = withContext(Dispatchers.IO) {
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            Gson().fromJson(it.body!!.string(), clazz)
        }
    }
}
