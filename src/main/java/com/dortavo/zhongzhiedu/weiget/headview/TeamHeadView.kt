/*
 * Header view with no layout of its own, because inflaterLayout returns null.
 */
package com.dortavo.zhongzhiedu.weiget.headview

import android.content.Context

import com.dortavo.zhongzhiedu.baseview.BaseView

class TeamHeadView(context: Context) : BaseView(context) {
    override fun inflaterLayout(): Int? {
        return null
    }
}
