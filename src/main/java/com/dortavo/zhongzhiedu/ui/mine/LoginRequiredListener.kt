/*
 * After a one-second debounce, opens LoginActivity only when no user is logged in.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.view.View
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.dortavo.zhongzhiedu.ui.mine.login.LoginActivity
import kotlin.jvm.internal.Ref

class LoginRequiredListener(
    private val lastClick: Ref.LongRef,
    private val fragment: MineFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Ignore clicks within one second of the previous one
        val duration = System.currentTimeMillis() - lastClick.element
        // The timestamp is updated even on ignored clicks, so rapid tapping stays suppressed. A
        // fresh LongRef starts at 0, which lets the first click through.
        lastClick.element = System.currentTimeMillis()
        if (duration < 1000) {
            return
        }

        if (!BaseActivity.isLogin()) {
            LoginActivity.startAction(fragment.requireActivity())
        }
    }

}
