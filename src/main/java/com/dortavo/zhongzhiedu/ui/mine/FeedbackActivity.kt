/*
 * Collects written feedback and optional images, then submits them through Api.requestFeedback.
 * Chosen images are uploaded as soon as they are selected, and the returned paths are kept in
 * fileList until submit. The submit button starts disabled and is enabled only while the input
 * holds at least 10 characters. Clicks on it are throttled to one per second.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.utils.setDisabled
import com.mirivo.okhttplib.utils.text
import com.mirivo.okhttplib.utils.toast
import com.mirivo.okhttplib.view.MultipImageView
import com.mirivo.okhttplib.view.roundview.RoundTextView
import com.wuyr.activitymessenger.startActivity
import java.io.File

class FeedbackActivity : BaseTitleActivity() {

    override fun inflaterLayout(): Int? {
        return R.layout.activity_feedback

    }


    /**
     * Server paths from the most recent upload; each new selection replaces the list.
     */
    var fileList :List<String>?=null
    override fun initListener() {
        super.initListener()
        findViewById<EditText>(R.id.et_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Disabled below 10 characters, so 9 characters keeps it off and 10 turns it on.
                findViewById<RoundTextView>(R.id.tv_confirm).setDisabled(s?.length!!<10)
            }

        })

        findViewById<MultipImageView>(R.id.multipImageView).setOnSelectListener(object : MultipImageView.OnSelectListener {
            override fun onSelect(urls: List<String?>) {
                rxScope({
                    // Wraps each selected local path in a File, uploads them together and keeps
                    // only the path strings of the results.
                    fileList = Api.requestUpFile(urls.map { File(it) }).map {it.path.toString()}
                }, true)

            }

        })
        // ignore clicks within 1s of the previous one
        var lastClick = 0L
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            // lastClick is updated even for ignored clicks. Clicks at 5000 ms and 5600 ms give an
            // interval of 600, so the second click is dropped, and repeated taps under 1 s apart
            // keep being dropped.
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            rxScope({
                // The paths are sent as one comma-joined string, or an empty string when no upload
                // has finished.
                Api.requestFeedback(text(findViewById(R.id.et_input)),fileList?.joinToString(",")?:"")
                toast("反馈成功")
                finishDelay()
            })
        }
        // Starts disabled because the text listener has not fired yet.
        findViewById<RoundTextView>(R.id.tv_confirm).setDisabled(true)
    }
    override fun setTitle(): String {
        return "意见反馈"
    }
    companion object {
        fun startAction(context: Context) {
            context.startActivity<FeedbackActivity>()
        }
    }
}
