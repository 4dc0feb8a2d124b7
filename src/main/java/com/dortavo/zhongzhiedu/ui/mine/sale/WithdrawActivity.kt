/*
 * Shows the withdraw screen by setting only its layout and title. startAction launches it with no
 * extras, and it loads no data of its own.
 */
package com.dortavo.zhongzhiedu.ui.mine.sale

import android.content.Context
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.wuyr.activitymessenger.ActivityMessenger

class WithdrawActivity : BaseTitleActivity() {

    override fun inflaterLayout(): Int? = R.layout.activity_withdraw

    companion object {
        fun startAction(context: Context) {
            ActivityMessenger.startActivity<WithdrawActivity>(context)
        }
    }

    override fun setTitle(): String = "提现"
}
