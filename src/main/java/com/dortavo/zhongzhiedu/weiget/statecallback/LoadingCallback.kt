/*
 * Gives LoadSir the statu_loading layout as its loading-state view; onAttach adds nothing beyond
 * calling the base class.
 */
package com.dortavo.zhongzhiedu.weiget.statecallback

import android.content.Context
import android.view.View

import com.dortavo.zhongzhiedu.R
import com.kingja.loadsir.callback.Callback

class LoadingCallback : Callback() {


    override fun onAttach(context: Context, view: View) {
        super.onAttach(context, view)
    }

    override fun onCreateView(): Int {
        return R.layout.statu_loading
    }

}
