/*
 * Shows one of two variants of an exercise summary screen, picked by the "type" argument: "2"
 * shows collection buttons and hides the exam button and the group, anything else shows
 * wrong-question buttons. The type and id arguments are set by getInstance and read lazily by the
 * view setup and the button handlers. Each button opens a list or exercise screen with the stored
 * id. For type "1", the screen also loads wrong-question counts and the switch state, and any
 * switch change is saved back through Api.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.android.peiwan.baseview.BaseFragment
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.ErrorQuestionNumBean
import com.mirivo.okhttplib.view.roundview.RoundTextView
import com.wuyr.activitymessenger.get

class ExerciseColletFragment1 : BaseFragment() {
    /**
     * Read lazily from the arguments on first use, so they are null if the fragment was not
     * created through getInstance.
     */
    private val type by lazy { arguments?.get<String>("type") }
    private val id by lazy { arguments?.get<String>("id") }

    companion object {
        /**
         * The values go into the arguments Bundle rather than fields so that Android restores them
         * when it recreates the fragment.
         */
        fun getInstance(type: String, id: String): ExerciseColletFragment1 {
            val fragment = ExerciseColletFragment1()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("id", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun inflaterLayout(): Int {
        return R.layout.fragment_exercise_collet1
    }

    // 防止快速重复点击：距上次点击不足 1 秒时忽略本次点击
    private fun View.setOnSafeClickListener(action: () -> Unit) {
        // Each view gets its own lastClick, captured by its listener; starting at 0 makes the
        // first click always pass.
        var lastClick = 0L
        setOnClickListener {
            val interval = System.currentTimeMillis() - lastClick
            // lastClick is updated even for ignored clicks, so taps at 0, 500 and 1200 ms fire
            // only once: the 1200 ms tap is 700 ms after the last one.
            lastClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            action()
        }
    }

    override fun initListener() {
        super.initListener()

        requireView().findViewById<RoundTextView>(R.id.textView154).setOnSafeClickListener {
            ExerciseErrorListActivity.startAction(requireActivity(), type,id.toString())
        }
        requireView().findViewById<RoundTextView>(R.id.textView155).setOnSafeClickListener {
            // The same activity opens with mode "3" here and "2" below; only the mode differs.
            OnlineExerciseActivity.startAction(requireActivity(), id, "3", type)
        }
        requireView().findViewById<RoundTextView>(R.id.textView156).setOnSafeClickListener {
            OnlineExerciseActivity.startAction(requireActivity(), id, "2", type)
        }
        requireView().findViewById<RoundTextView>(R.id.textView157).setOnSafeClickListener {
            // Always passes "3" as the type, whatever this fragment's type is.
            ExerciseErrorListActivity.startAction(requireActivity(), "3",id.toString())
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        // Sets labels for both variants, including textView157's label, even though that view is
        // hidden for type "2".
        if (type == "2") {
            requireView().findViewById<Group>(R.id.group).visibility = View.GONE
            requireView().findViewById<RoundTextView>(R.id.textView157).visibility = View.GONE
            requireView().findViewById<RoundTextView>(R.id.textView154).text = "章节收藏"
            requireView().findViewById<RoundTextView>(R.id.textView155).text = "全部试题收藏"
            requireView().findViewById<RoundTextView>(R.id.textView156).text = "每日一练收藏"
            requireView().findViewById<RoundTextView>(R.id.textView157).text = "考试收藏"
        } else {
            requireView().findViewById<Group>(R.id.group).visibility = View.VISIBLE
            requireView().findViewById<RoundTextView>(R.id.textView157).visibility = View.VISIBLE
            requireView().findViewById<RoundTextView>(R.id.textView154).text = "章节错题"
            requireView().findViewById<RoundTextView>(R.id.textView155).text = "全部试题错题"
            requireView().findViewById<RoundTextView>(R.id.textView156).text = "每日一练错题"
            requireView().findViewById<RoundTextView>(R.id.textView157).text = "考试错题"
        }

        // 开关切换时保存设置：开启传 "2"，关闭传 "1"
        requireView().findViewById<Switch>(R.id.switch1).setOnCheckedChangeListener { _, isChecked ->
            rxScope({
                Api.requestSavePersonalInfo(null, null, if (isChecked) "2" else "1")
            })
        }
        if (type == "1") {
            rxScope({
                val response: ErrorQuestionNumBean = Api.requestErrorQuestionGet(id.toString())
                requireView().findViewById<TextView>(R.id.textView118).text = response.errorNum.toString()
                requireView().findViewById<TextView>(R.id.textView120).text= response.todayErrorNum.toString()
                // The switch is on only when answerNum is exactly 2, the same value the listener
                // sends when the switch is on.
                requireView().findViewById<Switch>(R.id.switch1).isChecked= response.answerNum==2
            })
        }
    }
}
