/*
 * Shows the signed-in user's avatar and name, then loads the distribution summary inside rxScope
 * and fills in the commission, points and invite-code texts. The same block requests QR data once
 * the summary has arrived. saleBean is shared state: it is written by that request and read by the
 * copy button. Listeners open the team and order screens, the invite popup and the rules dialog.
 * Every click goes through setOnSafeClickListener, declared at the bottom of the file.
 */
package com.dortavo.zhongzhiedu.ui.mine.sale

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.QrBean
import com.dortavo.zhongzhiedu.model.bean.SaleBean
import com.dortavo.zhongzhiedu.weiget.dialog.InviteDialog
import com.mirivo.okhttplib.utils.copy
import com.mirivo.okhttplib.utils.glide
import com.wuyr.activitymessenger.ActivityMessenger

import de.hdodenhof.circleimageview.CircleImageView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

@SuppressLint("SetTextI18n")
class Sale2Activity : BaseTitleActivity() {
    /**
     * Assigned only after requestSale returns, because requestQr runs after it in the same block;
     * if the first request fails, this stays null.
     */
    private var qrBean: QrBean? = null
    override fun inflaterLayout(): Int? {
        return R.layout.activity_sale2
    }

    var saleBean: SaleBean? = null


    override fun initData() {
        super.initData()
        titleBar.rightView.text = "邀请规则"
        // When no user info is stored, the avatar and name keep whatever the layout shows.
        val userInfo = getUserInfo()
        if (userInfo != null) {
            findViewById<CircleImageView>(R.id.iv).glide(userInfo.avatarUrl)
            findViewById<TextView>(R.id.tv_name).text = userInfo.nickName
        }

        rxScope {
            val bean = Api.requestSale()
            // Kept so the copy button can read the invite code; it stays null until this request
            // returns, and the button copies nothing until then.
            saleBean = bean
            findViewById<TextView>(R.id.tv_price).text = bean.distributionCommission.toString()
            findViewById<TextView>(R.id.tv_total).text ="${bean.coin}积分"
            findViewById<TextView>(R.id.tv_invite_ma).text ="邀请码:${bean.inviteCode}"
            // Runs only after all three texts are set, so the header is filled before this second
            // request starts.
            qrBean= Api.requestQr(0)
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.tv_team).setOnSafeClickListener {
            MyTeamActivity.startAction(this)
        }
        findViewById<TextView>(R.id.tv_order).setOnSafeClickListener {
            SaleOrderActivity.startAction(this)
        }
        findViewById<TextView>(R.id.tv_invite).setOnSafeClickListener {
            // The dialog is lazy and held in inviteDialog, so every tap shows the same
            // InviteDialog instance.
            XPopup.Builder(this).asCustom(inviteDialog).show()
        }
        findViewById<TextView>(R.id.tv_copy).setOnSafeClickListener {
            saleBean?.inviteCode?.let { copy(it) }
        }
        titleBar.rightView.setOnSafeClickListener {
            // The callback restyles the confirm popup's content text to 14sp and start alignment,
            // so the long multi-line rules read as a left-aligned block.
            XPopup.Builder(this).setPopupCallback(object :SimpleCallback(){
                override fun onCreated(popupView: BasePopupView?) {
                    super.onCreated(popupView)
                    val textView = popupView?.findViewById<TextView>(R.id.tv_content)
                    textView?.textSize = 14f
                    textView?.gravity= Gravity.START
                }
            }).asConfirm("提示","通过分享本页面海报，分享海报给微信好友或朋友圈，并让好友下载云帆课堂APP，填写您的邀请码，即可完成邀请，邀请成功后，所获得的积分，仅限用于云帆课堂APP课程的购买学习，积分不支持兑现和退回。\n\n\n奖励规则：\n" +
                    "1)\t每成功邀请一位好友下载并注册云帆课堂APP，即可获得200积分；\n" +
                    "2)\t邀请的好友需要为新用户，所注册账号，没有注册过云帆课堂APP\n" +
                    "3)\t邀请好友人数没有限制，积分根据邀请新人叠加赠送。\n\n\n" +
                    "邀请积分发放规则：\n\n" +
                    "邀请好友成功下载并填写邀请码，并且没有违规现象，积分将在3-7个工作日，发放到邀请者账户中。\n\n"+
                    "其他：\n"+
                    "本邀请规则最终解释权归云帆课堂所有。",
                null,
                "我同意", null
            ,null,true
            ).show()

        }
    }
    /**
     * Created on the first invite tap and reused after that.
     */
    val inviteDialog by lazy { InviteDialog(this)}
    override fun setTitle(): String {
        return  "我的分销"
    }
    companion object {
        fun startAction(context: Context) {
            // Starts the screen with no extras, because everything it shows is loaded in initData.
            ActivityMessenger.startActivity<Sale2Activity>(context)
        }
    }
}

/** Ignores a click that comes less than a second after the previous one. */
private inline fun View.setOnSafeClickListener(crossinline action: (View) -> Unit) {
    // Each view gets its own lastClick, captured by the listener. It starts at 0, so the first
    // click's interval is huge and passes.
    var lastClick = 0L
    setOnClickListener {
        val interval = System.currentTimeMillis() - lastClick
        // This is updated even when a click is dropped. With taps at 0, 600 and 1200 ms, the first
        // passes and the next two are ignored (600 ms each), so steady fast tapping stays blocked.
        lastClick = System.currentTimeMillis()
        if (interval < 1000L) {
            return@setOnClickListener
        }
        action(it)
    }
}
