/*
 * Closes the activity on click, but ignores a click that comes within one second of the previous
 * one recorded in the shared lastClick.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.view.View

import kotlin.jvm.internal.Ref

class FinishClickListener(private val lastClick: Ref.LongRef, private val activity: OnlineExerciseActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val interval = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (interval < 1000) return
        activity.finish()
    }
}
