/*
 * Runs a two-step SMS login: the first page takes a phone number, asks the server about it and
 * requests a code, and the second page takes the code and either logs in or registers. Both pages
 * share a LoginViewModel scoped to the activity. Page one writes phone and isLogin, then moves the
 * pager on through its nextTo callback. Page two observes phone to show the number and start its
 * countdown, then reads isLogin to pick the request. The activity opens and closes with paired
 * animations.
 */
package com.dortavo.zhongzhiedu.ui.mine.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.android.peiwan.baseview.BaseFragment
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SpanUtils
import com.dortavo.zhongzhiedu.MainActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.viewmodel.LoginViewModel
import com.dortavo.zhongzhiedu.ui.home.WebViewActivity
import com.dortavo.zhongzhiedu.utils.setDisabled
import com.king.view.splitedittext.SplitEditText
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.mirivo.okhttplib.utils.showConfirmDialog
import com.mirivo.okhttplib.utils.text
import com.mirivo.okhttplib.utils.toast
import com.mirivo.okhttplib.utils.Mirivo
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.fragment_login1.*
import kotlinx.android.synthetic.main.fragment_login2.*

class LoginActivity : BaseActivity() {

    override fun inflaterLayout() = R.layout.activity_login

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // vp is a nullable synthetic view, so the adapter is set only when the pager exists.
        vp?.apply {
            val data = arrayListOf<BaseFragment>(
                LoginFragment1.getInstance { vp?.currentItem = 1 },
                LoginFragment2.getInstance()
            )
            // Page order matters: index 0 is the phone page and index 1 the code page, which
            // nextTo and onKeyDown both rely on.
            adapter = MyFragmentPagerAdapter(supportFragmentManager, data)
        }
    }

    // On the code page the back key returns to the phone page
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the code page intercepts back; elsewhere, and for other keys, the base handling
        // runs, so back leaves the screen as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && vp?.currentItem == 1) {
            vp.currentItem = 0
            return false
        }
        return super.onKeyDown(keyCode, event)
    }


    // Phone-entry page that validates the number and sends the verification code.
    class LoginFragment1 : BaseFragment() {
       /**
        * Moves the pager on to the code page; a fragment the system recreates keeps this default.
        */
       var nextTo: () -> Unit = { requireActivity().vp?.currentItem = 1 }
       /**
        * Scoped to the activity, so both pages get the same instance and page two sees what page
        * one stores.
        */
       private val viewModel: LoginViewModel by lazy {
            ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        }


        override fun initView(view: View) {
            super.initView(view)
            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            tv_hint.movementMethod = LinkMovementMethod.getInstance();
            // Builds the agreement line, where each of the two document names opens its policy
            // page in WebViewActivity.
            SpanUtils.with(tv_hint)
                .append("登录即表示您同意")
                .append("用户协议").apply {
                    setClickSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            WebViewActivity.startAction(requireActivity(),"http://static.training.example/policy?type=2")
                        }
                    })
                }
                .append("和")
                .append("隐私政策").apply {
                    setClickSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            WebViewActivity.startAction(requireActivity(),"http://static.training.example/policy?type=1")
                        }
                    })
                }
                .setForegroundColor(Mirivo.getColor(R.color.colorAccent)).create()
        }

        override fun initListener() {
            super.initListener()

            et_input.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The button is enabled only when the text is non-blank and passes the simple
                    // mobile-number check.
                    tv_confirm.setDisabled(s.isNullOrBlank() || !RegexUtils.isMobileSimple(s))
                }
            })

            // Starts at 0, so the first click always passes the one-second check.
            var lastClick = 0L
            tv_confirm.setOnClickListener {
                // Ignore clicks within one second of the previous one
                val interval = System.currentTimeMillis() - lastClick
                // The timestamp is updated even for ignored clicks, so taps every 0.5s keep being
                // ignored until a full second passes.
                lastClick = System.currentTimeMillis()
                if (interval < 1000) return@setOnClickListener
                // tv_hint's checked state holds agreement consent, and confirming the dialog sets
                // it before logging in.
                if (!tv_hint.isChecked) {
                    showConfirmDialog(
                        "已经阅读并勾选同意用户协议和隐私政策"
                    ) {
                        tv_hint.isChecked = true
                        startLogin()
                    }
                } else {
                    startLogin()
                }
            }
            // Disabled until a valid number is typed.
            tv_confirm.setDisabled(true)//默认禁用
        }



        internal fun startLogin() {
            rxScope({
                val response = Api.requestCheckPhone(et_input.text())
                // A null check response throws here, so the SMS request and the view-model updates
                // run only after a check answer arrives.
                val isLoginType = response?.isLoginType()!!
                Api.requestSendSms(et_input.text(), if (isLoginType) "1" else "0")
                toast("已成功发送验证码，请注意查收")
                // phone is set before isLogin. The phone observer on page two only starts the
                // countdown, and isLogin is read later, when the code is completed.
                viewModel.phone.value = et_input.text()
                viewModel.isLogin.value = isLoginType
                nextTo()
            }, true)
        }

        override fun inflaterLayout() = R.layout.fragment_login1

        companion object {
            /**
             * nextTo is assigned after construction, replacing the default that reads the
             * activity's pager.
             */
            fun getInstance(nextTo: () -> Unit): LoginFragment1 {
                return LoginFragment1().also { it.nextTo = nextTo }
            }
        }
    }

    // Code-entry page that submits the typed code once every box is filled.
    class LoginFragment2 : BaseFragment(), SplitEditText.OnTextInputListener {
        private val viewModel: LoginViewModel by lazy {
           ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
       }
        override fun initListener() {
            super.initListener()
            splitEditText.setOnTextInputListener(this)
            // The countdown follows this fragment's lifecycle and is registered before the phone
            // observer can start it.
            lifecycle.addObserver(countDown)
            // Runs on each new phone value, so sending a code again restarts the countdown.
            viewModel.phone.observe(this) { phone ->
                tv_phone.text = "验证码已通过短信发送到 ${viewModel.phone.value}"
                countDown.startCountDown()
            }
        }

        override fun onTextInputChanged(text: String?, length: Int) {
        }

        /**
         * Requires page one to have set both phone and isLogin, since the !! checks throw
         * otherwise.
         */
        override fun onTextInputCompleted(text: String?) {
            rxScope({
                var data = ""
                val phone = viewModel.phone.value
                if (!viewModel.isLogin.value!!) {
                    val registerResponse = Api.requestRegister(phone!!, text!!)
                    // A missing token becomes an empty string before it is stored in token.
                    data = registerResponse?.token.orEmpty()
                    token = data
                    toast("注册成功")
                } else {
                    val loginResponse = Api.requestLogin(phone!!, text!!)
                    data = loginResponse?.token.orEmpty()
                    token = data
                    toast("登录成功")
                }
                // Reached only after the login or register request returns.
                MainActivity.startAction(requireActivity())
            }, true)
        }

        override fun inflaterLayout() = R.layout.fragment_login2

        companion object {
            fun getInstance(): LoginFragment2 {
                return LoginFragment2()
            }
        }
    }

    // Plays the closing animation pair to mirror the opening one in startAction.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_close_top_in, R.anim.activity_close_bottom_out);
    }

    companion object {
        fun startAction(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
            // Only an Activity context can override the transition, so other contexts open the
            // screen with the default animation.
            if (context is Activity)
                context.overridePendingTransition(R.anim.activity_open_bottom_in, R.anim.activity_open_top_out);
        }
    }
}
