/*
 * Header shown above an exercise answer: it widens its root row to the screen width, and setData
 * shows the question title and a question-type label.
 */
package com.dortavo.zhongzhiedu.weiget.headview

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.utils.MImageGetter
import com.mirivo.okhttplib.view.roundview.RoundTextView

class OnlineExerciseAnswerHeadView(context: Context) : BaseView(context) {
    override fun inflaterLayout(): Int {
        return R.layout.head_online_exercise_answer
    }

    override fun initView(view: View?) {
        super.initView(view)
        val bannerView = findViewById<LinearLayout>(R.id.cs)
        val layoutParams = findViewById<LinearLayout>(R.id.cs).layoutParams
        layoutParams.width = ScreenUtils.getScreenWidth()
        bannerView.layoutParams = layoutParams
    }

    fun setData(title: String?, questionType: Int?) {
        // The title, which may be null, goes through the MImageGetter helper rather than straight
        // onto the text view.
        MImageGetter.setTextWithClickableImages(
            findViewById<TextView>(R.id.textView41),
            title
        )
        // Only type 0 gets the single-choice label; any other value, null included, is labelled
        // multiple choice.
        findViewById<RoundTextView>(R.id.textView40).text = when (questionType) {
            0 -> "单选"
            else -> "多选"
        }
    }
}
