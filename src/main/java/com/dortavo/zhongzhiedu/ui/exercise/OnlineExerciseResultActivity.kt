/*
 * Shows a finished online exercise's results and hands off to the collection screen. The caller
 * passes a TestResultBean through startAction under the key "type", and the bean property reads it
 * lazily on first use in initView. initView fills four styled text fields and a duration label
 * from the bean. The button opens ExerciseColletActivity with the bean's jobId and then closes
 * this screen.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.android.peiwan.baseview.BaseTitleActivity
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SpanUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.model.bean.TestResultBean
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.view.roundview.RoundTextView
import com.wuyr.activitymessenger.putExtras

class OnlineExerciseResultActivity : BaseTitleActivity() {

    companion object {
        /**
         * Stores the bean under "type", the same key the bean property reads, so the screen needs
         * to be started this way for the fields to have data.
         */
        fun startAction(context: Context, testResultBean: TestResultBean) {
            context.startActivity(Intent(context, OnlineExerciseResultActivity::class.java).putExtras("type" to testResultBean))
        }
    }

    private val bean: TestResultBean? by lazy { intent.getParcelableExtra<TestResultBean>("type") }
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The status bar is made transparent so the layout draws beneath it, and the top margin
        // keeps titleBar from sitting under it.
        BarUtils.transparentStatusBar(this)
        BarUtils.addMarginTopEqualStatusBarHeight(titleBar)
        titleBar.setBackgroundColor(Mirivo.getColor(R.color.transparent))
        titleBar.titleView.setTextColor(Color.WHITE)
        titleBar.setLeftTint(Color.WHITE)
        // If the extra is missing, bean is null and each safe call followed by toString shows the
        // literal text null.
        SpanUtils.with(findViewById(R.id.tv_num))
            .append(bean?.fraction.toString())
            .append("分")
            .setFontSize(Mirivo.getDimension(R.dimen.sp_14).toInt())
            .create()
        // SpanUtils styles the most recent segment, so the count line gets the colour, size and
        // bold, while the label after it keeps the default style.
        SpanUtils.with(findViewById(R.id.tv_right))
            .appendLine(bean?.answerNum.toString())
            .setForegroundColor(Mirivo.getColor(R.color.colorAccent))
            .setFontSize(Mirivo.getDimension(R.dimen.sp_20).toInt())
            .setBold()
            .append("答对题目")
            .create()
        SpanUtils.with(findViewById(R.id.tv_error))
            .appendLine(bean?.answerIncorrectlyNum.toString())
            .setForegroundColor(Mirivo.getColor(R.color.app_red))
            .setFontSize(Mirivo.getDimension(R.dimen.sp_20).toInt())
            .setBold()
            .append("答错题目")
            .create()
        SpanUtils.with(findViewById(R.id.tv_unfinish))
            .appendLine(bean?.unAnsweredNum.toString())
            .setForegroundColor(Mirivo.getColor(R.color.m333333))
            .setFontSize(Mirivo.getDimension(R.dimen.sp_20).toInt())
            .setBold()
            .append("未答题目")
            .create()
        findViewById<RoundTextView>(R.id.tv_time).text = "用时：${bean?.duration}"

    }

    override fun initListener() {
        super.initListener()
        val button = findViewById<RoundTextView>(R.id.btn)
        // The listener captures this variable, so it lasts as long as the listener. Its start
        // value of 0 lets the first click through.
        var lastClick = 0L
        button.setOnClickListener {
            // Ignore clicks that come within one second of the previous one
            val interval = System.currentTimeMillis() - lastClick
            // This is updated before the check, so ignored clicks also restart the window. With
            // clicks at 0, 800 and 1500 ms, the intervals are 800 and 700, so only the first click
            // navigates.
            lastClick = System.currentTimeMillis()
            if (interval < 1000L) {
                return@setOnClickListener
            }
            ExerciseColletActivity.startAction(this, this.bean?.jobId.toString())
            // Finishing here takes the result screen out of the back stack.
            finish()
        }
    }

    override fun inflaterLayout(): Int? {
        return R.layout.activity_online_exercise_result
    }

    override fun setTitle(): String {
        return "评测结果"
    }
}
