/*
 * Shows the user's addresses as a paged list and lets them be picked, deleted, set as default or
 * edited. Every load goes through getData, which reads the shared pageNum, so each caller sets
 * pageNum first. Pull-to-refresh, a RefreshAddressEvent, a delete and a default change all reset
 * pageNum to 1, while load-more increments it. When the activity is opened with the isResult extra
 * set to true, tapping a row finishes the activity and returns that address under "data".
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.AddressBean
import com.dortavo.zhongzhiedu.model.event.RefreshAddressEvent
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.lxj.xpopup.XPopup
import com.mirivo.okhttplib.utils.toast
import com.mirivo.okhttplib.view.roundview.RoundTextView
import com.wuyr.activitymessenger.ActivityMessenger
import com.wuyr.activitymessenger.finish
import com.wuyr.activitymessenger.get
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class AddressActivity : BaseTitleActivity() {

    override fun inflaterLayout() = R.layout.activity_address

    companion object {
        fun startAction(context: Context) {
            ActivityMessenger.startActivity<AddressActivity>(context)
        }
    }

    /**
     * A missing intent or extra makes this null or false, which is why the click handler compares
     * it with == true.
     */
    private val isResult by lazy { intent?.get("isResult", false) }
    private val mAdapter by lazy {
        object : BaseRecyclerAdapter<AddressBean>(R.layout.item_address) {
            override fun bindView(holder: BaseByViewHolder<AddressBean>, bean: AddressBean, position: Int) {
                // Only a boolDefault of exactly 1 checks the box, so null or any other value shows
                // it unchecked.
                holder.setChecked(R.id.checkBox, bean.boolDefault == 1)
                holder.setText(R.id.textView20, "${bean.receiveName} ${bean.receivePhone}")
                holder.setText(R.id.textView22, "${bean.receiveArea} ${bean.receiveAddress}")
                // Registering these child views sends their taps to setOnItemChildClickListener,
                // not to the row's click listener.
                holder.addOnClickListener(R.id.textView26)
                holder.addOnClickListener(R.id.checkBox)
            }
        }
    }

    override fun receiveEvent(event: Any) {
        super.receiveEvent(event)
        when (event) {
            is RefreshAddressEvent -> {
                // This reloads the list from page 1.
                pageNum = 1
                getData()
            }
        }
    }

    /**
     * Returning true is what lets receiveEvent get RefreshAddressEvent.
     */
    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initData() {
        super.initData()
        val recyclerView = findViewById<ByRecyclerView>(R.id.byRecyclerView)
        recyclerView.setAdapter(mAdapter)
        recyclerView.setOnRefreshListener {
            pageNum = 1
            getData()
        }
        recyclerView.setOnLoadMoreListener {
            pageNum++
            getData()
        }
        recyclerView.setOnItemClickListener { _, position ->
            if (isResult == true) {
                // Without isResult, tapping a row does nothing.
                finish("data" to mAdapter.getItemData(position))
            }
        }
        recyclerView.setOnItemLongClickListener { _, position ->
            XPopup.Builder(this)
                .asConfirm("", "确认删除该地址？") {
                    rxScope({
                        // A null id is sent to the API as 0.
                        Api.requestAddressDel(mAdapter.getItemData(position).id ?: 0)
                        toast("删除成功")
                        // This reloads the list from page 1.
                        pageNum = 1
                        getData()
                    })
                }.show()
            false
        }
        recyclerView.setOnItemChildClickListener { view, position ->
            when (view.id) {
                R.id.checkBox -> {//设置默认地址
                    rxScope({
                        // The list is reloaded after the call, so the checkbox shows the server's
                        // default and not just the tapped state.
                        Api.requestAddressDafault(mAdapter.getItemData(position).id ?: 0)
                        toast("默认地址设置成功")
                        pageNum = 1
                        getData()
                    }, isShowLoading = true)
                }
                R.id.textView26 -> {
                    AddAddressActivity.startAction(this, mAdapter.getItemData(position))
                }
            }
        }
        recyclerView.setRefreshing(true)
    }

    override fun initListener() {
        super.initListener()
        val tv_add = findViewById<RoundTextView>(R.id.tv_add)
        // This timestamp lives in the click listener's closure and starts at 0, so the first tap
        // always passes the check.
        var lastClick = 0L
        tv_add.setOnClickListener {
            // ignore clicks within one second of the previous one
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            // lastClick is updated even on ignored taps. For example, taps at 5000 ms and 5600 ms
            // give an interval of 600, so the second tap is dropped. A run of taps less than a
            // second apart keeps being dropped until a gap of one second occurs.
            if (interval < 1000) return@setOnClickListener
            AddAddressActivity.startAction(this)
        }
    }

    override fun setTitle(): String {
        return "我的地址"
    }

    /**
     * This is shared state read by getData. Load-more raises it before the request, and the error
     * path lowers it again.
     */
    private var pageNum = 1
    private fun getData() {
        rxScope({
            // The list may be null. pageNum is passed so the helper can tell a first page from a
            // later one.
            finishRefreshLoadMore(mAdapter, Api.requestAddress(pageNum)?.list, pageNum)
        }, onError = {
            // A failed load-more steps back, so the next one asks for that page again.
            if (pageNum > 1) pageNum--
            finishError(mAdapter)
        })
    }


}
