/*
 * Shows an exam's cover image and a title-bar button that opens the exam's rules in a web page. A
 * second button starts the online exercise for the same exam id with the fixed argument "5", but
 * only once the name and ID-card fields are filled. Each button has its own one-second click
 * throttle. Callers open this screen through startAction.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.ui.home.WebViewActivity
import com.mirivo.okhttplib.utils.checkEmpty
import com.mirivo.okhttplib.utils.glide
import com.wuyr.activitymessenger.get
import com.wuyr.activitymessenger.putExtras
import kotlinx.android.synthetic.main.activity_exercise_info.*

class ExerciseInfoActivity : BaseTitleActivity() {

    // Both extras are read once, on first use, and stay null if the launching Intent lacks them,
    // so their keys must match the ones written in startAction.
    private val examCoverPath: String? by lazy { intent?.get<String>("examCoverPath", null) }
    private val id: String? by lazy { intent?.get<String>("id", null) }

    override fun inflaterLayout(): Int? {
        return R.layout.activity_exercise_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleBar.setRightTitle("考试规则")
        // clicks within one second of the previous one are ignored
        var lastClickRight = 0L
        titleBar.rightView.setOnClickListener {
            // The timestamp is updated even when a click is ignored, so the gap is measured from
            // the previous tap, not the previous accepted one: taps at 0, 800 and 1600 ms open the
            // page once.
            val interval = System.currentTimeMillis() - lastClickRight
            lastClickRight = System.currentTimeMillis()
            if (interval < 1000) return@setOnClickListener
            // A null id is inserted into the query string as the text "null".
            WebViewActivity.startAction(this, "http://static.exam-site.example/introduce?id=$id")
        }
        imageView19.glide(examCoverPath)
        // This is a separate timestamp from lastClickRight, so a tap on the title button does not
        // throttle this one.
        var lastClickText = 0L
        textView110.setOnClickListener {
            val interval = System.currentTimeMillis() - lastClickText
            lastClickText = System.currentTimeMillis()
            if (interval < 1000) return@setOnClickListener
            // The name is checked before the ID card, and either null result from checkEmpty ends
            // the click here.
            if (textView107.checkEmpty("请输入姓名") == null) return@setOnClickListener
            if (textView109.checkEmpty("请输入身份证") == null) return@setOnClickListener
            OnlineExerciseActivity.startAction(this, id, "5")
        }
    }

    override fun setTitle(): String {
        return "考试信息录入"
    }

    companion object {

        fun startAction(context: Context, examCoverPath: String?, id: String) {
            context.startActivity(Intent(context, ExerciseInfoActivity::class.java).putExtras("examCoverPath" to examCoverPath, "id" to id))
        }

    }

}
