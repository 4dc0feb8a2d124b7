/*
 * Lets the user pick a 0–5 star score and write a comment, then submits both under the id passed
 * in the intent. The rating bar writes a label from map into tv_show_num. On submit, that shown
 * label is mapped back to its key, so the TextView is the state shared between the rating bar and
 * the click handler. The confirm button stays disabled until the text is longer than 10
 * characters. A successful submit shows a toast, posts SuccessAppreiseEvent and finishes after a
 * delay.
 */
package com.dortavo.zhongzhiedu.ui.music

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.event.SuccessAppreiseEvent
import com.dortavo.zhongzhiedu.utils.setDisabled
import com.mirivo.okhttplib.eventbus.REventBus
import com.mirivo.okhttplib.utils.text
import com.mirivo.okhttplib.utils.toast
import com.mirivo.okhttplib.view.roundview.RoundTextView
import com.willy.ratingbar.ScaleRatingBar
import com.wuyr.activitymessenger.ActivityMessenger
import com.wuyr.activitymessenger.get

class AppraiseActivity : BaseTitleActivity() {

    override fun inflaterLayout(): Int? = R.layout.activity_appraise

    companion object {
        fun startAction(context: Context, id: String) {
            ActivityMessenger.startActivity<AppraiseActivity>(context, "id" to id)
        }
    }

    override fun setTitle(): String {
        return "我要评价"
    }

    /**
     * A missing "id" extra becomes an empty string, which is then sent with the comment as it is.
     */
    internal val id: String by lazy {
        intent.get<String>("id") ?: ""
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // map.size - 1 is 5, so the screen opens at five stars showing the label for key 5.
        findViewById<TextView>(R.id.tv_show_num).text = map[map.size - 1]
        findViewById<ScaleRatingBar>(R.id.ratingBar).rating = map.size - 1f
    }

    override fun initListener() {
        super.initListener()

        // toInt truncates, so a rating of 3.5 shows the label for 3.
        findViewById<ScaleRatingBar>(R.id.ratingBar).setOnRatingChangeListener { ratingBar, rating, fromUser ->
            findViewById<TextView>(R.id.tv_show_num).text = map[rating.toInt()]
        }

        findViewById<EditText>(R.id.et_input).addTextChangedListener(object : TextWatcher {
            // At 10 characters the button stays disabled, and at 11 it is enabled.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                (findViewById<RoundTextView>(R.id.tv_confirm)).setDisabled(s!!.length <= 10)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })

        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            // lastClick belongs to this listener object and starts at 0, so the first click always
            // passes the one-second check.
            var lastClick: Long = 0
            override fun onClick(view: View?) {
                // every click restarts the one-second window
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000) return

                // score is the key of the label currently shown
                var score = 0
                // The labels are distinct, so at most one entry matches. If none matches, the
                // score stays 0.
                map.entries.forEach {
                    if (it.value == findViewById<TextView>(R.id.tv_show_num).text()) {
                        score = it.key
                    }
                }
                // The toast, event and finish run only if requestAddComment returns without
                // throwing.
                rxScope({
                    val input = findViewById<EditText>(R.id.et_input).text()
                    Api.requestAddComment(id, input, score)
                    toast("评论成功")
                    REventBus.sendEvent(SuccessAppreiseEvent())
                    finishDelay()
                }, isShowLoading = true)
            }
        })
        // The button starts disabled, and only the text watcher enables it.
        findViewById<RoundTextView>(R.id.tv_confirm).setDisabled(true)
    }

    /**
     * This is set during construction, before initView reads it, even though it is declared last.
     * Keys 0–5 match whole-star ratings.
     */
    val map = hashMapOf(0 to "点击星星评分", 1 to "糟糕", 2 to "较差", 3 to "还行", 4 to "推荐", 5 to "太棒啦")

}
