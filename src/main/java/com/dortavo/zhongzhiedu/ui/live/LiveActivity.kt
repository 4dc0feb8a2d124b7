/*
 * Shows generated HTML in a WebView, with a tappable label below it that expands or collapses the
 * page. initView builds the markup, wraps it in a styled page, installs a client and then loads
 * it. When loading ends, the client either collapses the view to 600 px or hides the label if the
 * content is short. The label's own text holds the toggle state, so isExpand should be the only
 * code that changes it, which keeps the label and the height in step. Link taps leave the WebView.
 */
package com.dortavo.zhongzhiedu.ui.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.mirivo.okhttplib.utils.Mirivo
import com.wuyr.activitymessenger.putExtras

class LiveActivity : BaseActivity() {
    companion object {
        fun startAction(context: Context) =
            context.startActivity(Intent(context, LiveActivity::class.java).putExtras())
    }

    override fun inflaterLayout(): Int? = R.layout.activity_live
    override fun initData() {
        super.initData()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val html =
            "<p>${Mirivo.randomText}</p><p>${Mirivo.randomText}</p><p>${Mirivo.randomText}</p><p>${Mirivo.randomText}</p><p>${Mirivo.randomText}</p><img src=${Mirivo.randomImage}></img><p><a href=${Mirivo.randomImage}>${Mirivo.randomText}</a></p><video src='http://media.example/shipin.mp4'></video>"
        // The style rules stop images and video from overflowing the view's width, and the body
        // padding insets all content by 15 px.
        val html2 =
            "<html>\n<head>\n    <style>\n        img {\n            width: 100% !important\n        }\n        video {\n            width: 100% !important\n        }\n    </style>\n</head>\n<body style='margin:0;padding:15px'>${html}</body>\n</html>"
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Content taller than 600 px starts collapsed. Shorter content keeps its natural
                // height and needs no label.
                when {
                    (view?.measuredHeight ?: 0) > 600 -> isExpand(false)
                    else -> findViewById<TextView>(R.id.tv).visibility = View.GONE
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                ActivityUtils.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        request?.url
                    )
                )
                // Returning true stops the WebView from loading the link itself once it has been
                // sent out as a view intent.
                return true
            }
        }
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
            null,
            html2,
            "text/html",
            "utf-8",
            null
        )
        findViewById<TextView>(R.id.tv).setOnClickListener(object : View.OnClickListener {
            var lastClick = 0L
            override fun onClick(v: View) {
                // ignore taps that follow the previous one within a second
                val elapsed = System.currentTimeMillis() - lastClick
                // The time is stored even for ignored taps, so taps 500 ms apart keep being
                // dropped. The first tap passes because lastClick starts at 0.
                lastClick = System.currentTimeMillis()
                if (elapsed < 1000L) return
                when {
                    // Only the expand label contains this text, so a collapsed view expands and an
                    // expanded one collapses.
                    findViewById<TextView>(R.id.tv).text.contains("全部", false) -> isExpand(true)
                    else -> isExpand(false)
                }
            }

        })
    }

    /**
     * true shows the collapse label and the page at wrap-content height. false shows the expand
     * label and the page at a fixed 600 px height.
     */
    private fun isExpand(expand: Boolean) {
        findViewById<TextView>(R.id.tv).text = when (expand) {
            true -> "收起 ↑"
            else -> "查看全部内容 ↓"
        }
        // Assigning the params back is what triggers a new layout; changing the height alone would
        // not.
        findViewById<WebView>(R.id.webView).layoutParams =
            findViewById<WebView>(R.id.webView).layoutParams.apply {
                height = when (expand) {
                    true -> ViewGroup.LayoutParams.WRAP_CONTENT
                    else -> 600
                }
            }
    }

}
