/*
 * Serves as the base screen for the app's activities. It stores the login token and user info in
 * MMKV through delegated properties, and launches lifecycle-bound coroutines that can show and
 * hide one shared loading popup. It also pins the font scale to default by resetting the
 * configuration whenever resources are read. Login state is checked statically from the default
 * MMKV token, and logout clears that state and opens the login screen.
 */
package com.dortavo.zhongzhiedu.baseview

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.lifecycle.rxLifeScope
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.model.bean.UserInfoBean
import com.dortavo.zhongzhiedu.ui.mine.login.LoginActivity
import com.dortavo.zhongzhiedu.ui.studyplan.StudyPlanListActivity
import com.dortavo.zhongzhiedu.utils.getLoadingView
import com.dortavo.zhongzhiedu.utils.myThrowable
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.impl.LoadingPopupView
import com.mirivo.okhttplib.base.RBaseActivity
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.string
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BaseActivity : RBaseActivity() {

    var token by getMmkv().string("token")

    /**
     * 个人信息
     */
    var userInfo: UserInfoBean? by object : ReadWriteProperty<Any, UserInfoBean?> {
        // The MMKV instance is fetched once, when the activity instance is constructed, and reused
        // for every read and write.
        private val mmkv: MMKV = getMmkv()

        override fun getValue(thisRef: Any, property: KProperty<*>): UserInfoBean? {
            // Returns null when nothing is stored under "userInfo".
            return mmkv.decodeParcelable("userInfo", UserInfoBean::class.java, null)
        }

        // null 值不写入
        override fun setValue(thisRef: Any, property: KProperty<*>, value: UserInfoBean?) {
            // Assigning null keeps whatever was stored before, so this setter cannot clear the
            // user info.
            if (value != null) {
                mmkv.encode("userInfo", value)
            }
        }
    }
    /**
     * The JvmName is needed because the property's own generated getter already has the JVM
     * signature getUserInfo().
     */
    @JvmName("getUserInfoFn") fun getUserInfo() = userInfo

    /**
     * 加载弹窗
     */
    private val loading: LoadingPopupView by lazy { getLoadingView(XPopup.Builder(this)) }

    companion object {
        const val TYPE = "type"

        /**
         * @说明 全局判断是否登录
         */
        fun isLogin(): Boolean {
            // A missing or blank token means logged out, so the empty string written by logout
            // reads as false.
            return !MMKV.defaultMMKV().decodeString("token").isNullOrBlank()
        }

        /**
         * @说明 用户登出
         */
        fun logout(isForce: Boolean = false) {
            // The token is overwritten with an empty string; the user info is removed, so it reads as null.
            MMKV.defaultMMKV().encode("token", "")
            MMKV.defaultMMKV().removeValueForKey("userInfo")
            LoginActivity.startAction(Mirivo.getCurrentActivity())

            if (isForce) {
                ActivityUtils.finishAllActivities()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        BarUtils.setStatusBarLightMode(this, true)
        BarUtils.setNavBarLightMode(this, true)
    }

    override fun initListener() {

    }

    override fun initData() {

    }

    fun rxScope(
        action: suspend CoroutineScope.() -> Unit,
        isShowLoading: Boolean = false,
        onError: ((Throwable) -> Unit)? = null) {

        // The four lambdas are the body, the error handler, the start hook and the finally hook.
        // With loading enabled, the popup appears before action runs and is dismissed whether it
        // finishes or throws.
        rxLifeScope
                .launch(
                    {
                        action()
                    },
                    { throwable ->
                        myThrowable(throwable)
                        // An error goes first to myThrowable, then to the caller's handler, and is
                        // then printed.
                        onError?.invoke(throwable)
                        throwable.printStackTrace()
                    },
                    {
                        if (isShowLoading) showLoading()
                    },
                    {
                        if (isShowLoading) dismissLoading()
                    }
                )
    }

    /**
     * A call with just a lambda resolves to this overload, which runs with no loading popup and no
     * error handler.
     */
    fun rxScope(action: suspend CoroutineScope.() -> Unit) = rxScope(action, false, null)

    override fun showLoading() {
        // The guard stops repeated calls from showing the popup twice. The popup itself is created
        // lazily on first use.
        if (!loading.isShow) {
            loading.show()
        }
    }

    override fun dismissLoading() {
        if (loading.isShow) {
            loading.smartDismiss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reading resources goes through the override below, which resets a changed font scale.
        if (newConfig.fontScale != 1.0f) {
            resources
        }
    }

    override fun getResources(): Resources {
        val resources: Resources = super.getResources()
        // For example, a system font scale of 1.3 triggers a reset of the whole configuration to
        // defaults, so sp text sizes render as at 1.0.
        if (resources.configuration.fontScale != 1.0f) {
            // 非默认值
            val configuration: Configuration = Configuration()
            configuration.setToDefaults() // 设置默认
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    /**
     * @说明 延迟关闭当前页面
     */
    fun finishDelay() {
        Mirivo.handler.postDelayed({
            finish()
        }, 300L)
    }

    /**
     * @说明 启动学习计划弹窗
     */
    fun showStudyPlanDialog() {
        XPopup.Builder(this)
            .asCustom(object : CenterPopupView(this) {
                override fun getImplLayoutId(): Int {
                    return R.layout.dialog_studyplan
                }

                override fun onCreate() {
                    super.onCreate()
                    // lastClick starts at 0, so the first tap always passes. It is updated even on
                    // ignored taps, so taps at 0 ms, 600 ms and 1200 ms open the list only once.
                    var lastClick = 0L
                    findViewById<View>(R.id.textView93).setOnClickListener {
                        // 1 秒内的重复点击忽略
                        val interval = System.currentTimeMillis() - lastClick
                        lastClick = System.currentTimeMillis()
                        if (interval < 1000L) return@setOnClickListener
                        StudyPlanListActivity.startAction(this@BaseActivity)
                    }
                }
            }).show()
    }
}
