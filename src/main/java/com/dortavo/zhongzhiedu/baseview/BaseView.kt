/*
 * Base custom view on RBaseView with empty init hooks, a user-info property stored in MMKV, and a
 * coroutine launcher that can show a popup loading indicator. rxScope launches work in a new
 * RxLifeScope and keeps the job in the job field. On failure it passes the throwable to
 * myThrowable, then to the optional callback, then prints it.
 */
package com.dortavo.zhongzhiedu.baseview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.dortavo.zhongzhiedu.model.bean.UserInfoBean
import com.dortavo.zhongzhiedu.utils.getLoadingView
import com.dortavo.zhongzhiedu.utils.myThrowable
import com.lxj.xpopup.XPopup
import com.mirivo.okhttplib.base.RBaseView
import com.mirivo.okhttplib.utils.Mirivo
import com.rxlife.coroutine.RxLifeScope
import kotlinx.coroutines.CoroutineScope

abstract class BaseView(
    context: Context,
    attributeSet: AttributeSet? = null
) : RBaseView(context, attributeSet) {
    private val mmkv = getMmkv()

    // Persisted in MMKV; a null value leaves the stored one untouched
    var userInfo: UserInfoBean?
        set(value) {
            if (value != null) {
                mmkv.encode("userInfo", value)
            }
        }

        get() {
            // Yields null when nothing is stored under "userInfo".
            return mmkv.decodeParcelable("userInfo", UserInfoBean::class.java, null)
        }

    /**
     * Built on first use from whichever activity Mirivo reports as current then; later calls reuse
     * that popup.
     */
    private val loading by lazy {
        getLoadingView(XPopup.Builder(Mirivo.currentActivity))
    }

    override fun initAttr(context: Context, attributeSet: AttributeSet?) {

    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun initView(view: View?) {
    }

    fun rxScope(
        action: suspend CoroutineScope.() -> Unit,
        isShowLoading: Boolean = false,
        onError: ((Throwable) -> Unit)? = null
    ) {
        job = RxLifeScope().launch({ action() }, onError = {
            myThrowable(it)
            onError?.invoke(it)
            it.printStackTrace()
        }, onStart = {
            if (isShowLoading) {
                // Paired with dismissLoading in onFinally, so the indicator closes whether the
                // action completes or fails.
                showLoading()
            }
        }, onFinally = {
            if (isShowLoading) {
                dismissLoading()
            }
        }
        )
    }

    override fun showLoading() {
        // The isShow checks here and in dismissLoading skip showing an open popup or dismissing a
        // closed one.
        if (!loading.isShow) {
            loading.show()
        }
    }

    override fun dismissLoading() {
        if (loading.isShow) {
            loading.smartDismiss()
        }
    }
}
