/*
 * Shows the splash screen and gates entry to the main screen on a stored consent flag. A coroutine
 * meanwhile shows a random image from the cached app-start response and then refreshes that cache
 * from the network. If consent is missing, a consent dialog that cannot be dismissed offers two
 * policy links, an accept button and a cancel button. Accepting stores the flag and opens
 * MainActivity; cancelling exits the app; with consent already given, MainActivity opens after one
 * second.
 */
package com.dortavo.zhongzhiedu

import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.jiguang.api.utils.JCollectionAuth
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SpanUtils
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.ui.home.WebViewActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.boolean
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.utils.postDelayed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rxhttp.wrapper.cahce.CacheMode
import kotlin.random.Random

class SplashActivity : BaseActivity() {

    override fun inflaterLayout(): Int? {
        window.setBackgroundDrawable(null)
        return R.layout.activity_splash
    }


    /**
     * Read and written through the mmkv.boolean delegate under the key "isAllowXieyi", defaulting
     * to false; only the accept button sets it to true.
     */
    var isAllowXieyi by mmkv.boolean("isAllowXieyi", false)
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Show a random cached splash image, then refresh the cache from the network
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // If the cache read fails, the outer catch skips the image, but the refresh at the
                // end of the coroutine still runs because it sits outside both try blocks.
                val appStartBean = Api.requestAppStart(CacheMode.ONLY_CACHE)
                try {
                    // Random.nextInt(0, size) picks an index in [0, size), so a three-item list
                    // yields 0, 1 or 2; an empty list makes nextInt throw, and the inner catch
                    // absorbs that.
                    findViewById<ImageView>(R.id.iv).glide(
                        appStartBean?.list?.let { it[Random.nextInt(0, it.size)] }?.imgUrl,
                        false,
                        false
                    )
                } catch (e: Exception) {
                }
            } catch (e: Exception) {
            }
            // The result is discarded; this call only stores a successful response so a later
            // launch's ONLY_CACHE read can find it.
            Api.requestAppStart(CacheMode.NETWORK_SUCCESS_WRITE_CACHE)
        }
        if (!isAllowXieyi) {
            // With back-press and outside-touch dismissal disabled, the user can only leave the
            // dialog through one of its two buttons.
            XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(object : CenterPopupView(this@SplashActivity) {
                    override fun getImplLayoutId(): Int {
                        return R.layout.dialog_xieyi
                    }

                    override fun onCreate() {
                        super.onCreate()
                        // Each setClickSpan attaches to the segment appended just before it, so
                        // only the two policy titles are clickable.
                        SpanUtils.with(findViewById<TextView>(R.id.ec_text))
                            .append("本应用尊重并保护所有用户的个人隐私权。为了给您提供更准确、更有个性化的服务，本应用会按照隐私政策的规定使用和披露您的个人信息。可阅读")
                            .append("用户协议")
                            .setClickSpan(object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    WebViewActivity.startAction(this@SplashActivity, "http://static.policyhost.example/policy?type=2")
                                }
                            })
                            .append("和").append("隐私政策").setClickSpan(object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    WebViewActivity.startAction(this@SplashActivity, "http://static.policyhost.example/policy?type=1")
                                }
                            }).setForegroundColor(Mirivo.getColor(R.color.colorAccent)).create()

                        findViewById<View>(R.id.btn).setOnClickListener(object :
                            View.OnClickListener {
                            private var lastClick = 0L
                            override fun onClick(view: View) {
                                // The first tap always passes because lastClick starts at 0; a tap
                                // 400 ms later returns early, and since lastClick is updated even
                                // then, taps every 500 ms keep being ignored.
                                val elapsedTime = System.currentTimeMillis() - lastClick
                                lastClick = System.currentTimeMillis()
                                if (elapsedTime < 1000) return
                                // The flag is stored before navigating so the next launch skips
                                // this dialog, and the push SDK's collection consent is granted
                                // only here.
                                isAllowXieyi = true
                                JCollectionAuth.setAuth(context, true);
                                dismiss();
                                MainActivity.startAction(this@SplashActivity)
                                finish()
                            }
                        })
                        findViewById<View>(R.id.tv_cancel).setOnClickListener(object :
                            View.OnClickListener {
                            private var lastClick = 0L
                            override fun onClick(view: View) {
                                val elapsedTime = System.currentTimeMillis() - lastClick
                                lastClick = System.currentTimeMillis()
                                if (elapsedTime < 1000) return
                                // No flag is stored, so the dialog appears again on the next
                                // launch.
                                AppUtils.exitApp();
                            }
                        })
                    }
                }).show();
        } else {
            // Finishing the splash after starting MainActivity keeps Back from returning to it.
            Mirivo.handler.postDelayed(1000) {
                MainActivity.startAction(this@SplashActivity)
                finish()
            }
        }

    }


}
