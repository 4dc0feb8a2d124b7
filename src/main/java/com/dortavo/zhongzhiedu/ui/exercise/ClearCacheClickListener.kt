/*
 * Asks for confirmation, then requests that the server clear the saved progress for the activity's
 * questionId and closes the activity after a delay.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.view.View

import com.dortavo.zhongzhiedu.http.Api
import com.lxj.xpopup.XPopup
import com.mirivo.okhttplib.utils.toast

import kotlin.jvm.internal.Ref

class ClearCacheClickListener(private val lastClick: Ref.LongRef, private val activity: OnlineExerciseActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        // The click time is stored even when the click is dropped, so a click within one second of
        // the previous one is ignored.
        if (interval < 1000) return
        if (activity.questionId.isNullOrEmpty()||activity.questionId=="null"){
            toast("还没有历史记录，无需清理")
            return
        }
        XPopup.Builder(activity)
            .asConfirm(
                "提示",
                "是否清除做题的进度缓存？"
            ) {
                // The toast and finishDelay run only after requestClear returns, inside the same
                // block.
                activity.rxScope({
                    Api.requestClear(activity.questionId.toString())
                    toast("清除成功")
                    activity.finishDelay()

                }, true)
            }.show()
    }
}
