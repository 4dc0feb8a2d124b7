package com.dortavo.zhongzhiedu.weiget

import android.content.Context

import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.mirivo.okhttplib.utils.Mirivo

/**
 * With no argument, the context defaults to Mirivo.currentActivity at construction time.
 */
class EmptyView(context: Context = Mirivo.currentActivity) : BaseView(context) {
    override fun inflaterLayout() = R.layout.statu_empty

}
