/*
 * Reacts to JPush notification callbacks for medal pushes, which are those whose extras carry
 * pushType "0". When such a notification arrives while the app is in the foreground, a centred
 * XPopup built on the top activity shows the medal image for its grade and its text. Debounced
 * taps on the popup either close it or open MedalActivity. When any notification is opened, a
 * medal push opens MainActivity with MedalActivity on top, and any other push opens MainActivity
 * alone. Each callback parses the extras itself, so nothing is shared between them.
 */
package com.dortavo.zhongzhiedu.jpush

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageService
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.dortavo.zhongzhiedu.MainActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.model.bean.MedalListBean
import com.dortavo.zhongzhiedu.ui.mine.MedalActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class JService: JPushMessageService() {
    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
        println("--------消息回调onNotifyMessageArrived$message")
        // The notification's extras JSON is mapped onto MedalListBean. Only pushType, grade and
        // medalContent are read from it; missing or empty extras give no bean and no popup.
        val medal = GsonUtils.fromJson(message?.notificationExtras, MedalListBean::class.java)
        // A null bean also fails this test, since null != "0", so only medal pushes go on.
        if (medal?.pushType != "0") return
        //收到消息时，若App处于前台运行则弹窗提示领取勋章
        if (AppUtils.isAppForeground()) {
            // The popup's views are created and shown on the main thread through Dispatchers.Main.
            GlobalScope.launch(Dispatchers.Main) {
                val popup = object :
                    CenterPopupView(ActivityUtils.getTopActivity()) {
                    override fun getImplLayoutId(): Int {
                        return R.layout.dialog_medal
                    }

                    override fun onCreate() {
                        super.onCreate()
                        findViewById<View>(R.id.textView160).setOnClickListener(object : View.OnClickListener {
                            // This is a debounce: lastClick starts at 0, so the first tap's
                            // elapsed time is huge and the popup is dismissed. A second tap 400 ms
                            // later gives elapsed 400 < 1000 and is dropped. lastClick is updated
                            // even for dropped taps, so a steady run of quick taps keeps being
                            // ignored.
                            var lastClick=0L
                            override fun onClick(v: View?) {
                                val elapsed = System.currentTimeMillis() - lastClick
                                lastClick = System.currentTimeMillis()
                                if (elapsed < 1000) {
                                    return
                                }
                                dismiss()
                            }
                        })

                        // Grades "1" to "4" each pick their own drawable; any other value,
                        // including null, falls back to medal4.
                        when (medal.grade) {
                            "1" -> {
                                findViewById<ImageView>(R.id.textView153).setImageResource(R.drawable.medal1)
                            }
                            "2" -> {
                                findViewById<ImageView>(R.id.textView153).setImageResource(R.drawable.medal2)
                            }
                            "3" -> {
                                findViewById<ImageView>(R.id.textView153).setImageResource(R.drawable.medal3)
                            }
                            "4" -> {
                                findViewById<ImageView>(R.id.textView153).setImageResource(R.drawable.medal4)
                            }
                            else -> findViewById<ImageView>(R.id.textView153).setImageResource(R.drawable.medal4)
                        }

                        findViewById<TextView>(R.id.textView158).text = medal.medalContent

                        // Tapping the medal image opens MedalActivity with the same 1000 ms
                        // debounce, and the popup itself stays open.
                        findViewById<View>(R.id.textView153).setOnClickListener(object : View.OnClickListener {
                            var lastClick=0L
                            override fun onClick(v: View?) {
                                val elapsed = System.currentTimeMillis() - lastClick
                                lastClick = System.currentTimeMillis()
                                if (elapsed < 1000) {
                                    return
                                }
                                MedalActivity.startAction(ActivityUtils.getTopActivity())

                            }
                        })
                    }
                }
                // Named first: `object : View {}.let {}` gets the synthetic view cache written twice (invalid class).
                popup.let {
                    XPopup.Builder(ActivityUtils.getTopActivity())
                        .asCustom(it)
                        .show()
                }
            }
        }
    }

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageOpened(context, message)
        println("--------消息回调onNotifyMessageOpened$message")

        val medal = GsonUtils.fromJson(message?.notificationExtras, MedalListBean::class.java)
        if (medal?.pushType == "0") {
            // For medal pushes both activities start as one stack, MainActivity below
            // MedalActivity, so backing out of MedalActivity lands on MainActivity.
            ActivityUtils.startActivities(
                arrayOf(
                    Intent(ActivityUtils.getTopActivity(), MainActivity::class.java),
                    Intent(ActivityUtils.getTopActivity(), MedalActivity::class.java)
                )
            )
        } else {
            // Any other push, or extras that give no bean, opens MainActivity only.
            MainActivity.startAction(ActivityUtils.getTopActivity())
        }
    }
}
