/*
 * Builds its radio buttons at run time from a list of labels instead of a fixed layout. onCreate
 * is not overridden, so the preset check and the change listener exist only after initGroupButton
 * runs. That method needs the popup's views, because it calls findViewById on rg. Each call
 * appends one button per label, so calling it again adds duplicates. A change moves the check
 * drawable, stores the label and 1-based index, invokes callback, and dismisses.
 */
package com.dortavo.zhongzhiedu.weiget.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.RadioButton
import android.widget.RadioGroup
import com.dortavo.zhongzhiedu.R
import com.lxj.xpopup.impl.PartShadowPopupView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.text

class FilterDialog2(context: Context, var text: String, var callback: (checkText: String,position: Int) -> Unit): PartShadowPopupView(context){
    private val mContext = context
    private var str = "关键字"
    override fun getImplLayoutId(): Int = R.layout.dialog_filter2
    fun initGroupButton(list:List<String>){
        for (i in list.indices){
            val rb = RadioButton(mContext)
            // Each button fills the group's width and takes its height from the dp_50 dimension.
            rb.layoutParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,Mirivo.getDimension(R.dimen.dp_50).toInt())
            rb.setBackgroundColor(Color.TRANSPARENT)

            //去掉单选按钮左侧封面图片
            rb.buttonDrawable = null
            // The colours come from the selector_filter XML as a ColorStateList, so a checked
            // button's text colour differs from an unchecked one's.
            rb.setTextColor(ColorStateList.createFromXml(mContext.resources, mContext.resources.getXml(R.drawable.selector_filter)))
            rb.text = list[i]
            findViewById<RadioGroup>(R.id.rg).addView(rb)
        }

        // This scans every child of rg, including buttons added by earlier calls.
        for (i in 0 until findViewById<RadioGroup>(R.id.rg).childCount)
            (findViewById<RadioGroup>(R.id.rg).getChildAt(i) as RadioButton).apply {
                // The match is made before the listener at 220 is attached, so the preset never
                // triggers callback.
                if (text() == this@FilterDialog2.text) {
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
                                // The index counts all children of rg from 1, so with labels A and
                                // B, choosing B gives 2.
                                position = i+1
                                Mirivo.getDrawable(R.drawable.ic_dialog_check)
                            } else null,
                            null)
                }
            callback.invoke(str, position)
            dismiss()
        }
    }
    private var position = 0
}
