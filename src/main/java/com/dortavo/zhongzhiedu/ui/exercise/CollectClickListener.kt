package com.dortavo.zhongzhiedu.ui.exercise

import android.view.View
import android.widget.ImageView

import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.toast

import kotlin.jvm.internal.Ref

class CollectClickListener(private val lastClick: Ref.LongRef, private val activity: OnlineExerciseActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // This shares the 1000 ms debounce used by the other click listeners. A dropped click
        // still moves lastClick forward.
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 1000) return
        // Snapshots the list at click time. The same list is changed below and posted back to the
        // LiveData.
        val list = activity.viewModel.list.value
        // The question shown at click time; the user may page on before the request returns.
        val pos = activity.pos
        activity.rxScope({
            Api.requestCollect(
                if (list!![pos].isCollect()) "0" else "1",
                activity.questionType!!,
                activity.jobId ?: "",
                list[pos].id.toString(),
                activity.id ?: ""
            )
            // The icon and boolCollec change only after the request returns. If it throws, the UI
            // keeps its old state. The icon follows only while that question is still shown.
            if (list[pos].isCollect()) {
                if (pos == activity.pos) activity.findViewById<ImageView>(R.id.iv_collect)
                    .setImageDrawable(Mirivo.getDrawable(R.drawable.ic_uncollect))
                list[pos].boolCollec = 0
            } else {
                toast("已收藏")
                if (pos == activity.pos) activity.findViewById<ImageView>(R.id.iv_collect).setImageDrawable(Mirivo.getDrawable(R.drawable.ic_collect))
                list[pos].boolCollec = 1
            }
            activity.viewModel.list.value = list

        }, true)

    }
}
