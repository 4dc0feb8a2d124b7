/*
 * Runs a two-page flow for changing the bound phone number, inside one pager. Page one checks the
 * typed number, requests an SMS code for it, stores the number in a LoginViewModel scoped to the
 * activity and moves the pager to page two. Page two watches that stored number, shows it and
 * starts a countdown. Once the whole code is typed, it sends the number and code, updates the
 * cached phone in userInfo and finishes the current activity. The back key and the title bar's
 * left button both step from page two to page one rather than closing.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.android.peiwan.baseview.BaseFragment
import com.android.peiwan.baseview.BaseTitleActivity
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager
import com.blankj.utilcode.util.RegexUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.viewmodel.LoginViewModel
import com.dortavo.zhongzhiedu.utils.setDisabled
import com.hjq.bar.OnTitleBarListener
import com.king.view.splitedittext.SplitEditText
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.text
import com.mirivo.okhttplib.utils.toast
import com.mirivo.okhttplib.view.CountDownView
import com.mirivo.okhttplib.view.EditTextWithClear
import com.mirivo.okhttplib.view.roundview.RoundTextView
import com.wuyr.activitymessenger.putExtras

class ChangePhoneActivity : BaseTitleActivity() {
    companion object {
        fun startAction(context: Context) {
            context.startActivity(
                Intent(context, ChangePhoneActivity::class.java).putExtras()
            )
        }
    }

    override fun setTitle(): String {
        return "更换绑定手机"
    }

    override fun inflaterLayout(): Int? {
        return R.layout.activity_change_phone
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<AHBottomNavigationViewPager>(R.id.vp)?.run {
            // List order fixes the page indexes: 0 is the phone page and 1 is the code page, which
            // every currentItem check in this class relies on. The lambda looks the pager up again
            // instead of capturing it.
            val list = arrayListOf(LoginFragment1.getInstance {
                this@ChangePhoneActivity.findViewById<AHBottomNavigationViewPager>(R.id.vp)?.run {
                    currentItem = 1
                }
            }, LoginFragment2.getInstance())
            adapter = MyFragmentPagerAdapter(supportFragmentManager, list)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // On the code page, back returns to the phone page instead of leaving; other keys pass.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<AHBottomNavigationViewPager>(R.id.vp)?.currentItem == 1) {
            findViewById<AHBottomNavigationViewPager>(R.id.vp)?.currentItem = 0
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initListener() {
        super.initListener()
        titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View?) {
                // Same step-back rule as the back key, so the title arrow and hardware back behave
                // alike.
                if (findViewById<AHBottomNavigationViewPager>(R.id.vp)?.currentItem == 1) {
                    findViewById<AHBottomNavigationViewPager>(R.id.vp)?.currentItem = 0
                } else {
                    finish()
                }
            }

            override fun onTitleClick(v: View?) {
            }

            override fun onRightClick(v: View?) {
            }
        })
    }

    class LoginFragment1 : BaseFragment() {
        companion object {
            fun getInstance(nextTo: () -> Unit): LoginFragment1 {
                return LoginFragment1().also { it.nextTo = nextTo }
            }
        }

        /**
         * Moves the pager on to the code page; a fragment the system recreates keeps this default.
         */
        var nextTo: () -> Unit = {
            requireActivity().findViewById<AHBottomNavigationViewPager>(R.id.vp)?.currentItem = 1
        }

        /**
         * Both fragments resolve the model against the activity, so they get the same instance;
         * this is how the typed number reaches page two.
         */
        private val viewModel: LoginViewModel by lazy {
            ViewModelProvider(requireActivity())[LoginViewModel::class.java]
        }

        override fun inflaterLayout(): Int {
            return R.layout.fragment_login1
        }

        override fun initView(view: View) {
            super.initView(view)
            // The shared login layout carries a checkbox and a hint that this flow does not use,
            // so both are hidden.
            requireView().findViewById<CheckBox>(R.id.tv_hint).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_hint1).visibility = View.GONE
        }

        override fun initListener() {
            super.initListener()
            requireView().findViewById<EditTextWithClear>(R.id.et_input).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Re-evaluated on every edit: the button stays disabled while the field is empty,
                // blank or fails RegexUtils.isMobileSimple, for example after only "138" has been
                // typed.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    requireView().findViewById<RoundTextView>(R.id.tv_confirm).setDisabled(
                        s == null || s.isBlank() || !RegexUtils.isMobileSimple(
                            s
                        )
                    )
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })
            // Local to this setup call and captured by the listener, so it persists across clicks;
            // starting at 0 lets the first click through.
            var lastClick = 0L
            requireView().findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
                // ignore clicks within one second of the previous one
                val interval = System.currentTimeMillis() - lastClick
                // Updated even for ignored clicks. With taps at 5000, 5500 and 6200 ms, only the
                // first is sent, because each later tap is measured from the tap just before it.
                lastClick = System.currentTimeMillis()
                if (interval < 1000L) {
                    return@setOnClickListener
                }
                rxScope({
                    Api.requestSendSms(requireView().findViewById<EditTextWithClear>(R.id.et_input).text(), "2")
                    toast("已成功发送验证码，请注意查收")
                    // The number is stored before nextTo runs, so page two already has a value
                    // when it becomes visible.
                    viewModel.phone.value = requireView().findViewById<EditTextWithClear>(R.id.et_input).text()
                    nextTo()
                }, true)
            }
            // The watcher only fires on changes, so the initially empty field must start with the
            // button disabled.
            requireView().findViewById<RoundTextView>(R.id.tv_confirm).setDisabled(true)
        }
    }

    class LoginFragment2 : BaseFragment(), SplitEditText.OnTextInputListener {
        companion object {
            fun getInstance(): LoginFragment2 {
                return LoginFragment2()
            }
        }

        private val viewModel: LoginViewModel by lazy {
            ViewModelProvider(requireActivity())[LoginViewModel::class.java]
        }

        override fun inflaterLayout(): Int {
            return R.layout.fragment_login2
        }

        override fun initListener() {
            super.initListener()
            requireView().findViewById<SplitEditText>(R.id.splitEditText).setOnTextInputListener(this)
            // Ties the countdown view to this fragment's lifecycle events.
            lifecycle.addObserver(requireView().findViewById<CountDownView>(R.id.countDown))
            // Fires on each new phone value, so requesting a code again from page one refreshes
            // the text and restarts the countdown.
            viewModel.phone.observe(this) {
                requireView().findViewById<TextView>(R.id.tv_phone).text = "验证码已通过短信发送到 ${viewModel.phone.value}"
                requireView().findViewById<CountDownView>(R.id.countDown).startCountDown()
            }
        }

        override fun onTextInputChanged(text: String, length: Int) {
        }

        /**
         * Called once every box of the split input is filled, and uses the code as typed together
         * with the number saved by page one.
         */
        override fun onTextInputCompleted(text: String) {
            rxScope({
                Api.requestChangePhone(viewModel.phone.value.toString(),text)
                toast("修改成功")
                // apply returns the same object after setting phoneNumber; if userInfo is null, it
                // stays null and nothing is updated.
                userInfo = userInfo?.apply {
                    phoneNumber = viewModel.phone.value.toString()
                }
                Mirivo.getCurrentActivity().finish()
            }, true)
        }
    }
}
