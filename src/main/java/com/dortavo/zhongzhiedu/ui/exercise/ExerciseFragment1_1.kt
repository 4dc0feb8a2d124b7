/*
 * Shows a cover image and sends taps on its text views to other exercise screens, passing along an
 * id taken from the fragment's arguments. getInstance stores three strings in the argument Bundle,
 * and lazy properties read them back on first use. initView loads the banner image, and
 * initListener sets up eight click handlers.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.os.Bundle
import android.view.View
import com.android.peiwan.baseview.BaseFragment
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.ui.home.WebViewActivity
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.utils.setOnSafeClickListener
import com.wuyr.activitymessenger.get
import kotlinx.android.synthetic.main.fragment_exercise1_1.*

class ExerciseFragment1_1: BaseFragment() {

    companion object {
        /**
         * Builds the fragment with its arguments already set, so the lazy properties below can
         * read them later.
         */
        fun getInstance(id: String, examCoverPath: String, coverPath: String): ExerciseFragment1_1 {
            return ExerciseFragment1_1().apply {
                arguments = Bundle().apply {
                    putString("id", id)
                    putString("examCoverPath", examCoverPath)
                    putString("coverPath", coverPath)
                }
            }
        }
    }

    // Evaluated once, on first access; it stays null if the fragment has no arguments or no "id"
    // entry.
    val id by lazy { arguments?.get<String>("id") }

    val examCoverPath by lazy { arguments?.get<String>("examCoverPath") }

    private val coverPath by lazy { arguments?.get<String>("coverPath") }

    override fun initView(view: View) {
        super.initView(view)
        bannerView.glide(coverPath)
    }

    override fun initListener() {
        super.initListener()
        textView64.setOnSafeClickListener {
            // These three handlers open the same activity and differ only in the mode string they
            // pass.
            OnlineExerciseActivity.startAction(requireActivity(), id, "2")
        }
        textView57.setOnSafeClickListener {
            OnlineExerciseActivity.startAction(requireActivity(), id, "3")
        }
        textView56.setOnSafeClickListener {
            ExerciseSelectActivity.startAction(requireActivity(), id)
        }
        textView55.setOnSafeClickListener {
            // toString() turns a null id into the text "null" instead of failing.
            ExerciseInfoActivity.startAction(requireActivity(), examCoverPath, id.toString())
        }
        textView65.setOnSafeClickListener {
            OnlineExerciseActivity.startAction(requireActivity(), id, "4")
        }
        textView66.setOnSafeClickListener {
            ExerciseColletActivity.startAction(requireActivity(), id.toString())
        }
        textView69.setOnSafeClickListener {
            // Both web links pass the id and differ only in the from value, 0 here and 1 below.
            WebViewActivity.startAction(requireActivity(), "http://static.exam-site.example/explain?id=$id&from=0")
        }
        textView80.setOnSafeClickListener {
            WebViewActivity.startAction(requireActivity(), "http://static.exam-site.example/explain?id=$id&from=1")
        }
    }

    override fun inflaterLayout(): Int {
        return R.layout.fragment_exercise1_1
    }
}
