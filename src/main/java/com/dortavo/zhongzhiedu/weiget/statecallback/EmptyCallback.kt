/*
 * Gives LoadSir the statu_empty layout as its empty-state view; onAttach only calls the base
 * class.
 */
package com.dortavo.zhongzhiedu.weiget.statecallback

import android.content.Context
import android.view.View

import com.dortavo.zhongzhiedu.R
import com.kingja.loadsir.callback.Callback

class EmptyCallback : Callback() {

    override fun onAttach(context: Context, view: View) {
        super.onAttach(context, view)
    }
    override fun onCreateView(): Int {
        return R.layout.statu_empty
    }
}
