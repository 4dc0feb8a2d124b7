/*
 * Builds the settings screen: it shows the external cache size, the app version and the user's
 * phone number, and wires each row to an action. The actions open the address, phone-change and
 * web policy screens, clear the cache, check for updates, or log out. The base class is expected
 * to call initView once to fill the fixed labels, and initListener to attach the click handlers.
 * onResume refreshes the phone number each time the screen comes back.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.android.peiwan.baseview.BaseTitleActivity
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.dortavo.zhongzhiedu.App
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.dortavo.zhongzhiedu.ui.home.WebViewActivity
import com.dortavo.zhongzhiedu.weiget.SettingItemView
import com.mirivo.okhttplib.utils.showConfirmDialog
import com.mirivo.okhttplib.utils.toast
import com.wuyr.activitymessenger.putExtras

class SettingActivity : BaseTitleActivity() {
    override fun inflaterLayout(): Int? {
        return R.layout.activity_setting
    }

    /**
     * The cache size and version labels are set only here, so after this only a successful clear
     * in its click handler updates the cache label.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<SettingItemView>(R.id.item_clear).apply {
            setRightText(FileUtils.getSize(externalCacheDir))
        }
        findViewById<SettingItemView>(R.id.item_version).apply {
            setRightText("v ${AppUtils.getAppVersionName()}")
        }
    }

    /**
     * The phone number is read on every resume rather than in initView, so a number changed in
     * ChangePhoneActivity appears when the user returns here.
     */
    override fun onResume() {
        super.onResume()
        findViewById<SettingItemView>(R.id.item_change_phone).apply {
            setRightText(getUserInfo()?.phoneNumber.toString())
        }
    }

    // Each listener ignores a click that comes within a second of the previous one
    override fun initListener() {
        super.initListener()
        findViewById<SettingItemView>(R.id.item_address).apply {
            // Each apply block captures its own lastClick, so every row is debounced separately.
            // lastClick starts at 0, so the first click always passes. The time is stored even
            // when a click is dropped: with clicks at 0 ms, 600 ms and 1300 ms, only the first
            // passes, because the third is 700 ms after the second.
            var lastClick = 0L
            setOnClickListener {
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000L) return@setOnClickListener
                AddressActivity.startAction(this@SettingActivity)
            }
        }

        findViewById<SettingItemView>(R.id.item_change_phone).apply {
            var lastClick = 0L
            setOnClickListener {
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000L) return@setOnClickListener
                ChangePhoneActivity.startAction(this@SettingActivity)
            }
        }

        findViewById<TextView>(R.id.tv_logout).apply {
            var lastClick = 0L
            setOnClickListener {
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000L) return@setOnClickListener
                BaseActivity.logout(true)
            }
        }

        findViewById<SettingItemView>(R.id.item_clear).apply {
            var lastClick = 0L
            setOnClickListener {
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000L) return@setOnClickListener
                // The toast and size refresh happen only when FileUtils.delete reports success. On
                // failure nothing is shown and the label keeps its old size.
                if (FileUtils.delete(externalCacheDir)) {
                    toast("清除成功")
                    // The view is looked up again from the activity, which is the same row this
                    // listener is attached to, and its size is measured again after the delete.
                    this@SettingActivity.findViewById<SettingItemView>(R.id.item_clear).apply {
                        setRightText(FileUtils.getSize(externalCacheDir))
                    }
                }
            }
        }

        findViewById<SettingItemView>(R.id.item_version).apply {
            var lastClick = 0L
            setOnClickListener {
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000L) return@setOnClickListener
                // The update check is started inside rxScope with true passed to App.checkUpdate.
                rxScope {
                    App.checkUpdate(true)
                }
            }
        }

        findViewById<SettingItemView>(R.id.item_xieyi).apply {
            var lastClick = 0L
            setOnClickListener {
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000L) return@setOnClickListener
                // This row and the policy row below open the same page, differing only in the type
                // query value: 2 here, 1 there.
                WebViewActivity.startAction(this@SettingActivity, "http://static.school.example/policy?type=2")
            }
        }

        findViewById<SettingItemView>(R.id.item_policy).apply {
            var lastClick = 0L
            setOnClickListener {
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000L) return@setOnClickListener
                WebViewActivity.startAction(this@SettingActivity, "http://static.school.example/policy?type=1")
            }
        }

        findViewById<SettingItemView>(R.id.item_reset).apply {
            var lastClick = 0L
            setOnClickListener {
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000L) return@setOnClickListener
                // The lambda runs only if the user confirms the dialog. It then shows a toast and
                // calls the same logout(true) as the logout button. Cancelling does nothing.
                showConfirmDialog("如果注销账号会导致重新注册账号才能登录，确实要注销吗？") {
                    toast("账号已注销")
                    BaseActivity.logout(true)
                }
            }
        }
    }

    override fun setTitle(): String {
        return "设置"
    }

    companion object {
        /**
         * putExtras() is called with no arguments, so the screen is launched with no extras.
         */
        fun startAction(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java).putExtras())
        }
    }
}
