/*
 * Crash screen started by CustomActivityOnCrash, which puts the crash config and error details in
 * the launching intent. initView shows those details, and initListener wires three buttons. Each
 * button has its own one-second click throttle. Exit and restart use the lazily read config and do
 * nothing when it is null.
 */
package com.mirivo.okhttplib

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cat.ereza.customactivityoncrash.CustomActivityOnCrash

import com.mirivo.okhttplib.base.RBaseActivity
import com.mirivo.okhttplib.view.roundview.RoundTextView
import com.mirivo.okhttplib.utils.toast

/**********************************
 * 文件描述：接收应用异常崩溃后重启
 **********************************/
class CrashActivity : RBaseActivity() {

    /**
     * Read from the intent on first use. When it is null, the exit and restart clicks below do
     * nothing.
     */
    private val mCaocConfig by lazy {
        CustomActivityOnCrash.getConfigFromIntent(intent)
    }

    override fun inflaterLayout() = R.layout.activity_crash

    override fun initView(savedInstanceState: Bundle?) {

        //统计错误信息
        findViewById<TextView>(R.id.tv_log).text = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, intent)

    }

    override fun initData() {

    }

    override fun initListener() {

        findViewById<TextView>(R.id.tv_show_log).setOnClickListener(object :View.OnClickListener{
            // Held in each listener object, so each button throttles on its own.
            private var lastClick = 0L
            override fun onClick(view: View?) {
                // clicks within 1s of the previous one are ignored
                val interval = System.currentTimeMillis() - lastClick
                // Updated before the check, so a rejected click also restarts the window. Clicks
                // 600 ms apart are all ignored after the first.
                lastClick = System.currentTimeMillis()
                // The first click always passes: with lastClick at 0, interval is the full current
                // epoch time.
                if (interval < 1000) {
                    return
                }

                findViewById<TextView>(R.id.tv_show_log).text = "日志已复制"
                // Disabling the view stops every later click on this button.
                findViewById<TextView>(R.id.tv_show_log).isEnabled = false

                toast("日志已复制")
            }
        })

        //关闭应用
        findViewById<RoundTextView>(R.id.tv_exit).setOnClickListener(object :View.OnClickListener{
            private var lastClick = 0L
            override fun onClick(view: View?) {
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000) {
                    return
                }

                //关闭程序
                mCaocConfig?.apply {
                    CustomActivityOnCrash.closeApplication(this@CrashActivity, this)
                }
            }
        })

        //重启应用
        findViewById<RoundTextView>(R.id.tv_restart).setOnClickListener(object :View.OnClickListener{
            private var lastClick = 0L
            override fun onClick(view: View?) {
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000) {
                    return
                }

                //重启程序
                mCaocConfig?.apply {
                    // Passes this activity and the crash config to the library's restart call.
                    CustomActivityOnCrash.restartApplication(this@CrashActivity, this)
                }
            }
        })

    }

    override fun showLoading() {

    }

    override fun dismissLoading() {

    }
}
