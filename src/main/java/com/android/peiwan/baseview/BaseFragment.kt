/*
 * Fragment base that keeps the login token and user profile in MMKV and runs coroutine work
 * through rxLifeScope. When asked, that work is wrapped in one shared XPopup loading dialog, built
 * on first use and shown before and dismissed after each task.
 */
package com.android.peiwan.baseview

import android.view.View
import androidx.lifecycle.rxLifeScope
import com.dortavo.zhongzhiedu.model.bean.UserInfoBean
import com.dortavo.zhongzhiedu.utils.getLoadingView
import com.dortavo.zhongzhiedu.utils.myThrowable
import com.lxj.xpopup.XPopup
import com.mirivo.okhttplib.base.RBaseFragment
import com.mirivo.okhttplib.utils.string
import kotlinx.coroutines.CoroutineScope

open abstract class BaseFragment:RBaseFragment() {
	var token by mmkv.string("token")
	/**
	 * Assigning null stores nothing, so the bean saved last is still returned.
	 */
	var userInfo: UserInfoBean? by UserInfoParcelableDelegate(mmkv, "userInfo", null)
	/**
	 * JvmName avoids a JVM signature clash with the property's own getter and setter.
	 */
	@JvmName("getUserInfoFn") fun getUserInfo() = userInfo
	@JvmName("setUserInfoFn") fun setUserInfo(value: UserInfoBean?) { userInfo = value }

	fun rxScope(action:suspend CoroutineScope.()->Unit, isShowLoading:Boolean = false,onError:((Throwable)->Unit)? = null){
		rxLifeScope.launch(
			{action()},
			{
				myThrowable(it)
				onError?.invoke(it)
				it.printStackTrace()
			},
			{if (isShowLoading) showLoading()},
			{if (isShowLoading) dismissLoading()}
		)
	}

	fun rxScope(action: suspend CoroutineScope.() -> Unit) = rxScope(action, false, null)

	private val loading by lazy { getLoadingView(XPopup.Builder(requireActivity())) }
	override fun showLoading() {
		if (!loading.isShow)
			loading.show()
	}

	/**
	 * Unlike showLoading(), this calls show even when the dialog is already up.
	 */
	fun showLoading(tip:String = "加载中...") {
		loading.setTitle(tip)
		loading.show()
	}

	override fun dismissLoading() {
		if (loading.isShow){
			loading.smartDismiss()
		}
	}

	override fun lazyLoad() {
	}

	override fun initView(convertView: View) {
	}

	override fun initData() {
	}

	override fun initListener() {
	}

}
