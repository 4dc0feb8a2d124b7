/*
 * Shows two rows, one for the WeChat account and one for the official account, and lets the user
 * link or unlink each. On every resume it reloads user info through Api.requestUserInfo and
 * rebuilds both rows with updateData, so changes made inside WeChat appear when the user returns.
 * Row clicks branch on position and the row's isLink flag: they start a WeChat SendAuth request,
 * clear the binding through Api.requestSavePersonalInfo, or copy the account name and open WeChat.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewStub
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.App
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.lxj.xpopup.XPopup
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.copy
import com.mirivo.okhttplib.utils.toast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wuyr.activitymessenger.putExtras
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class NoticeActivity : BaseTitleActivity() {
    companion object {
        fun startAction(context: Context) {
            context.startActivity(Intent(context, NoticeActivity::class.java).putExtras())
        }
    }

    override fun inflaterLayout(): Int? = R.layout.activity_notice

    /**
     * Runs on every resume, not only at creation, so results of authorization done in WeChat are
     * picked up. Until the request finishes, the updateData call in initView shows rows built from
     * getUserInfo().
     */
    override fun onResume() {
        super.onResume()
        rxScope({
            userInfo = Api.requestUserInfo()
            updateData()
        })
    }
    private val mAdapter by lazy {
        object : BaseRecyclerAdapter<CreateBean>(R.layout.item_notice1) {
            override fun bindView(holder: BaseByViewHolder<CreateBean>, bean: CreateBean, position: Int) {
                holder.setImageResource(R.id.textView136, bean.icon)
                holder.setText(R.id.textView137, bean.title)
                holder.setText(R.id.textView138, bean.des)
                // The button reads "已关联" when isLink is true and "关联" otherwise. Its clicks go to
                // the item-child listener set in initView.
                holder.setText(R.id.textView149, if (bean.isLink) "已关联" else "关联")
                holder.addOnClickListener(R.id.textView149)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val byRecyclerView = findViewById<ByRecyclerView>(R.id.byRecyclerView)

        val headView = ViewStub(this)
        byRecyclerView.addHeaderView(headView)

        byRecyclerView.addItemDecoration(Mirivo.getItemDecoration(height = R.dimen.dp_10))
        byRecyclerView.adapter = mAdapter


        // Position 0 is handled as the WeChat row and every other position as the official-account
        // row. This matches the row order that updateData builds.
        byRecyclerView.setOnItemChildClickListener { view, position ->
            if (position == 0) {
                if (mAdapter.data[position].isLink) {//已关联微信

                    XPopup.Builder(this)
                        .asConfirm("提示", "确定取消关联微信？", {
                            rxScope({
                                Api.requestSavePersonalInfo(null,null,null,"0","0")
                                toast("已解除绑定")
                                val bean = mAdapter.data[position]
                                // After a successful unbind, the row is flipped in place instead
                                // of being reloaded. The next onResume replaces it with server
                                // data.
                                bean.isLink = !bean.isLink

                                mAdapter.notifyDataSetChanged()

                            }, true)
                        }).show()
                } else {//未关联微信
                    //调起微信授权
                    val api = WXAPIFactory.createWXAPI(
                        this,
                        App.WX_APP_ID, false
                    )
                    // The SendAuth response is not handled in this activity. The reload in
                    // onResume reflects the new link state when the user comes back.
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "none"
                    api.sendReq(req)
                }

            } else {//position==1
                if (mAdapter.data[position].isLink) {//已关联公众号
                    XPopup.Builder(this@NoticeActivity)
                        .asConfirm("提示", "确定取消关联公众号？", {
                            // Confirming only opens WeChat through its URI scheme. Unfollowing
                            // happens there, and onResume refreshes the row afterwards.
                            val uri = Uri.parse("weixin://")
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                        }).show()
                } else {//未关联公众号
                    // Linking the official account requires the WeChat row to be linked first.
                    // This prompt offers the same authorization request as row 0.
                    if (!mAdapter.data[0].isLink) {//未关联微信
                        XPopup.Builder(this)
                            .asConfirm("提示", "关联公众号之前需要先关联微信", "取消", "去关联微信", {
                                //点击确定后调起微信授权
                                val api = WXAPIFactory.createWXAPI(
                                    this,
                                    App.WX_APP_ID, false
                                )
                                val req = SendAuth.Req()
                                req.scope = "snsapi_userinfo"
                                req.state = "none"
                                api.sendReq(req)
                            },null,false).show()
                    } else {
                        copy("示例学堂")
                        XPopup.Builder(this)
                            .asConfirm("提示", "已复制我们的公众号名称:『示例学堂』，打开微信后可直接在顶部搜索栏粘贴搜索哦~", "取消", "打开微信", {
                                val uri = Uri.parse("weixin://")
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                startActivity(intent)
                            },null,false).show()

                    }
                }
            }
        }
        updateData()
    }

    /**
     * Replaces the whole list on each call. A row counts as linked when its field is anything
     * other than "0". For example, openId "0" makes the WeChat row show "关联", and tapping it
     * starts authorization.
     */
    private fun updateData() {
        mAdapter.setNewData(arrayListOf(
            CreateBean(R.drawable.wx, "微信", "关联微信同步课程信息", getUserInfo()?.openId != "0"),
            CreateBean(R.drawable.ic_launcher, "示例学堂", "关注公众号，可获取直播、课程、考试等通知", getUserInfo()?.followWeixin != "0")
        ));
    }

    override fun setTitle(): String? {
        return "关联通知"
    }

    /**
     * Row model. isLink is a var so that an unbind can flip it without rebuilding the list.
     */
    inner class CreateBean(var icon: Int, var title: String, var des: String, var isLink: Boolean)
}
