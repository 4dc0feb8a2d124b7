/*
 * ViewModel base with the same helpers as the fragment base: rxScope launches the action in
 * rxLifeScope and sends failures to myThrowable, the optional onError and a stack trace. When
 * asked, it shows a loading dialog before the action and dismisses it afterwards.
 */
package com.android.peiwan.baseview

import androidx.lifecycle.rxLifeScope
import com.dortavo.zhongzhiedu.utils.getLoadingView
import com.dortavo.zhongzhiedu.utils.myThrowable
import com.lxj.xpopup.XPopup
import com.mirivo.okhttplib.base.RBaseViewModel
import com.mirivo.okhttplib.utils.Mirivo
import kotlinx.coroutines.CoroutineScope

abstract class BaseViewModel : RBaseViewModel() {
    private val loading by lazy {
        // Bound to whatever activity is current on first use and kept for every later call.
        getLoadingView(XPopup.Builder(Mirivo.currentActivity))
    }

    override fun showLoading() {
        if (!loading.isShow) loading.show()
    }

    override fun dismissLoading() {
        if (loading.isShow) {
            loading.smartDismiss()
        }
    }

    fun rxScope(action:suspend CoroutineScope.()->Unit, isShowLoading:Boolean = false, onError:((Throwable)->Unit)? = null){
        rxLifeScope.launch(
            { action() },
            {
                myThrowable(it)
                onError?.invoke(it)
                it.printStackTrace()
            },
            { if (isShowLoading) showLoading() },
            { if (isShowLoading) dismissLoading() }
        )
    }
}
