/*
 * Shows a message list screen titled 消息 with a clear icon in the title bar. initView places the
 * icon and the adapter and fills the adapter with Mirivo.getRandomList(). initListener sets a
 * title bar listener in which only the left button does anything, and it closes the screen.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.hjq.bar.OnTitleBarListener
import com.mirivo.okhttplib.utils.Mirivo
import com.wuyr.activitymessenger.putExtras
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class MessageActivity : BaseTitleActivity() {

    private val mAdapter by lazy { MessageAdapter() }
    override fun inflaterLayout() = R.layout.activity_message

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleBar.setRightIcon(Mirivo.getDrawable(R.drawable.ic_clear))
        // The safe call skips attaching the adapter if the layout has no such view; the data is
        // still set on mAdapter.
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.adapter = mAdapter
        // The rows come from Mirivo.getRandomList(), not from a message request.
        mAdapter.setNewData(Mirivo.getRandomList())
    }

    override fun initListener() {
        super.initListener()
        titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View?) {
                finish()
            }

            override fun onTitleClick(v: View?) {
            }

            override fun onRightClick(v: View?) {
            }

        })
    }

    companion object {
        fun startAction(context: Context) =
            context.startActivity(Intent(context, MessageActivity::class.java).putExtras())
    }

    override fun setTitle() = "消息"
    /**
     * bindView binds nothing, so each Int item shows item_message unchanged and only the length of
     * the list affects the screen.
     */
    class MessageAdapter : BaseRecyclerAdapter<Int>(R.layout.item_message) {
        override fun bindView(holder: BaseByViewHolder<Int>, bean: Int, position: Int) {

        }

    }
}
