/*
 * Sets up app-wide services when the application starts and offers a shared update check. init
 * switches on logging and registers the loading and empty LoadSir callbacks. It installs a request
 * hook that adds the stored login token to outgoing requests. It also starts push and crash
 * reporting, both gated on a consent flag stored in MMKV. The companion's checkUpdate fetches
 * version data from Api and, when the server build is newer, opens either a forced or an optional
 * download dialog on the current activity.
 */
package com.dortavo.zhongzhiedu

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface

import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.allenliu.versionchecklib.v2.builder.UIData
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.weiget.statecallback.EmptyCallback
import com.dortavo.zhongzhiedu.weiget.statecallback.LoadingCallback
import com.kingja.loadsir.core.LoadSir
import com.mirivo.okhttplib.RApp
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.toast
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV

import rxhttp.RxHttp

class App:RApp() {
    override fun init() {
        LogUtils.getConfig().isLogSwitch = true
        LoadSir.beginBuilder()
                .addCallback(LoadingCallback())
                .addCallback(EmptyCallback())
                .commit()
        val mmkv = MMKV.defaultMMKV()

        //统一添加请求头
        RxHttp.setDebug(false, true)
        // The lambda reads the token on each request assembly, not once here, so a token saved
        // after login applies to later requests. If no token is stored, the header is sent as an
        // empty string.
        RxHttp.setOnParamAssembly {
            it.addHeader("app-authc", mmkv.decodeString("token", ""))
        }

        // The flag defaults to false, so a fresh install counts as not having accepted the
        // agreement.
        val isAllowXieyi = MMKV.defaultMMKV().decodeBool("isAllowXieyi",false)
        if (!isAllowXieyi){
            // This runs before JPushInterface.init below, so the push SDK starts with data
            // collection turned off until consent is stored.
            JCollectionAuth.setAuth(applicationContext, false);
        }

        JPushInterface.init(applicationContext)
        if (isAllowXieyi){
            // Crash reporting starts only once consent is stored; otherwise it is not started
            // during this init.
            CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        }
    }

    companion object{
        const val WX_APP_ID = "YOUR_WX_APP_ID"
        const val WX_APP_SECRET = "YOUR_WX_APP_SECRET"
        /**
         * Must be called from a coroutine. A null response does nothing, and isNeedToast only
         * affects the case where no newer version exists.
         */
        suspend fun checkUpdate(isNeedToast:Boolean = false){
            //检测更新
            val bean = Api.requestVersion()
            if (bean!=null){
                // A null versionNo counts as 0, so it never triggers an update. For example, a
                // server version of 12 against an installed 11 opens a dialog, while 11 against 11
                // does not.
                if ((bean.versionNo ?: 0) > AppUtils.getAppVersionCode()){
                    // Both null and false fall through to the optional dialog.
                    if (bean.isForce == true){
                        AllenVersionChecker
                                .getInstance()
                                .downloadOnly(
                                        UIData.create().setTitle("强制更新 ${bean.versionName}")
                                                .setContent(bean.content ?: "更新若干问题")
                                                .setDownloadUrl(bean.downloadUrl)
                                )
                                .setForceRedownload(true)
                                .setForceUpdateListener {
                                    // The force-update listener closes every activity and then
                                    // exits the process.
                                    ActivityUtils.finishAllActivities()
                                    AppUtils.exitApp()
                                }
                                .executeMission(Mirivo.currentActivity)
                    }else{
                        AllenVersionChecker
                                .getInstance()
                                .downloadOnly(
                                        UIData.create().setTitle("版本更新 ${bean.versionName}")
                                                .setContent(bean.content ?: "更新若干问题")
                                                .setDownloadUrl(bean.downloadUrl)
                                )
                                .setForceRedownload(true)
                                .executeMission(Mirivo.currentActivity)
                    }
                }else{
                    // A manual check reports that no update exists, while a silent background
                    // check shows nothing.
                    if (isNeedToast){
                        toast("暂无新版本")
                    }
                }
            }
        }
    }
}
