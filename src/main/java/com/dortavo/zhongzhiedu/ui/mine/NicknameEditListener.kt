/*
 * After a one-second debounce, opens an XPopup input dialog prefilled with the current nickname.
 * On confirm, it shows the new name on the page, saves it through Api and calls the fragment's
 * initData to reload the user.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.view.View
import android.widget.TextView
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.lxj.xpopup.XPopup
import kotlin.jvm.internal.Ref

class NicknameEditListener(
    private val lastClick: Ref.LongRef,
    private val fragment: MineFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Ignore clicks within one second of the previous one
        val duration = System.currentTimeMillis() - lastClick.element
        lastClick.element = System.currentTimeMillis()
        if (duration < 1000) {
            return
        }
        XPopup.Builder(fragment.requireActivity())
            .asInputConfirm(
                "",
                "请输入用户名",
                fragment.getUserInfo()?.nickName,
                "请输入用户名"
            ) {
                // tv_name shows the entered text before the save request, and initData afterwards
                // redraws from the refetched user.
                fragment.rxScope {
                    fragment.requireView().findViewById<TextView>(R.id.tv_name).text = it
                    Api.requestSavePersonalInfo(nickName = it.toString())
                    fragment.initData()
                }
            }.show()
    }

}
