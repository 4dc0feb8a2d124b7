/*
 * Fills an exercise footer with the standard answer, the analysis text and, when the exercise has
 * a video, a clickable cover that opens the video player. setData does all of the binding and
 * accepts null. In that case the answer and analysis receive null and the video area is hidden.
 */
package com.dortavo.zhongzhiedu.weiget.footview

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.blankj.utilcode.util.SpanUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.model.bean.ExerciseBean
import com.dortavo.zhongzhiedu.ui.exercise.OnlineExerciseActivity
import com.dortavo.zhongzhiedu.ui.exercise.VideoPlayActivity
import com.dortavo.zhongzhiedu.utils.MImageGetter
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.view.roundview.RoundImageView

class OnlineExerciseAnswerFootView : BaseView {
    constructor(context: Context) : super(context)

    override fun inflaterLayout(): Int? {
        return R.layout.foot_online_exercise_answer
    }


    fun setData(exerciseBean: ExerciseBean?) {

        // Builds one styled line: the label, a 20-space gap, then the answer converted by
        // switchAnswer2ABCD. Only that last appended part takes the accent color.
        SpanUtils.with(findViewById(R.id.tv_answer))
            .append("答案")
            .appendSpace(20)
            .append(OnlineExerciseActivity.OnlineExerciseFragment.switchAnswer2ABCD(exerciseBean?.standardAnswer))
            .setForegroundColor(Mirivo.getColor(R.color.colorAccent))
            .create()
        MImageGetter.setTextWithClickableImages(findViewById(R.id.analysis), exerciseBean?.analysis)
        // This is true for a null bean as well, so a missing exercise hides the cover frame.
        if (exerciseBean?.videoId.isNullOrEmpty()) {
            findViewById<FrameLayout>(R.id.group).visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.group).visibility = View.VISIBLE
            findViewById<RoundImageView>(R.id.iv).glide(exerciseBean?.coverPath)
            // Clicks within 1s of the previous one are ignored
            var lastClick = 0L
            findViewById<FrameLayout>(R.id.group).setOnClickListener {
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000L) {
                    return@setOnClickListener
                }
                // videoId was non-empty when this branch was bound. toString turns the nullable
                // value into a String.
                VideoPlayActivity.startAction(mActivity, exerciseBean?.videoId.toString())
            }
        }
    }


}
