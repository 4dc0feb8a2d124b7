/*
 * Has the same radio-button popup logic as FilterDialog, with layout dialog_filter1 and its own
 * default label in str. When a button's label matches text, it is checked quietly at creation. A
 * user's change moves the check drawable, stores the label and 1-based index, reports them through
 * callback, and dismisses.
 */
package com.dortavo.zhongzhiedu.weiget.dialog

import android.content.Context
import android.widget.RadioButton
import android.widget.RadioGroup
import com.dortavo.zhongzhiedu.R
import com.lxj.xpopup.impl.PartShadowPopupView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.text

class FilterDialog1(context: Context, var text: String, var callback: (checkText: String,position: Int) -> Unit): PartShadowPopupView(context){
    private var str = "点播"
    override fun getImplLayoutId(): Int = R.layout.dialog_filter1

    override fun onCreate() {
        super.onCreate()
        // The preset runs before the listener is set, so the initial check does not call back.
        for (i in 0 until findViewById<RadioGroup>(R.id.rg).childCount)
            (findViewById<RadioGroup>(R.id.rg).getChildAt(i) as RadioButton).apply {
                if (text() == this@FilterDialog1.text) {
                    isChecked = true
                    setCompoundDrawablesWithIntrinsicBounds(null,
                            null,
                            Mirivo.getDrawable(R.drawable.ic_dialog_check),
                            null)
                }
            }

        findViewById<RadioGroup>(R.id.rg).setOnCheckedChangeListener { group, checkedId ->
            for (i in 0 until group.childCount)
                (group.getChildAt(i) as RadioButton).run {
                    setCompoundDrawablesWithIntrinsicBounds(null,
                            null,
                            if (id == checkedId) {
                                str = text()
                                // For example, selecting the first child reports position 1.
                                position = i+1
                                Mirivo.getDrawable(R.drawable.ic_dialog_check)
                            } else null,
                            null)
                }
            callback.invoke(str, position)
            dismiss()
        }
    }
    /**
     * Stays 0 until a user's change happens, because the preset loop never writes it.
     */
    private var position = 0
}
