package com.dortavo.zhongzhiedu.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.wuyr.activitymessenger.putExtras

class WebViewActivity : BaseTitleActivity() {
    companion object {
        fun startAction(context: Context, url: String?) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtras("url" to url))
        }
    }

    private val webUrl: String? by lazy { intent?.getStringExtra("url") }

    override fun inflaterLayout(): Int = R.layout.activity_web_view

    // The title comes from the page once it is loaded.
    override fun setTitle() = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Links open inside this page rather than in a browser.
            webViewClient = WebViewClient()
            webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    titleBar.setTitle(title)
                }
            }
            webUrl?.let { loadUrl(it) }
        }
    }
}
