/*
 * Shows team members as a paged list with pull-to-refresh and load-more. Both listeners change the
 * shared pageNum: refresh resets it to 1 and load-more raises it. Each then calls getData, which
 * requests that page from Api.requestTeam and passes the rows and the page number to
 * finishRefreshLoadMore. When the request fails, load-more's page number is rolled back and
 * finishError is called.
 */
package com.dortavo.zhongzhiedu.ui.mine.sale

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.android.peiwan.baseview.BaseTitleActivity
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.MyTeamBean
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.weiget.TagView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.wuyr.activitymessenger.putExtras
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class MyTeamActivity : BaseTitleActivity() {

    override fun inflaterLayout() = R.layout.view_recyclerview_title

    private val mAdapter by lazy {
        object : BaseRecyclerAdapter<MyTeamBean>(R.layout.item_black) {
            /**
             * Each row shows the avatar loaded through glide, the nickname, and a TagView filled
             * from the bean's age and genderStyle().
             */
            override fun bindView(holder: BaseByViewHolder<MyTeamBean>, bean: MyTeamBean, position: Int) {
                holder.getView<ImageView>(R.id.avatar).glide(bean.avatarUrl)
                holder.setText(R.id.tv_nickname, bean.nickName)
                holder.getView<TagView>(R.id.tv_sex).setSexText(bean.getAge(), bean.genderStyle())
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        findViewById<ByRecyclerView>(R.id.byRecyclerView).apply {
            adapter = mAdapter
            // Adds a divider in R.color.meeeeee, dp_15 high, inset by dp_15 on the right.
            addItemDecoration(
                Mirivo.getItemDecoration(
                    R.color.meeeeee, height = R.dimen.dp_15,
                    marginRight = R.dimen.dp_15
                )
            )
            setOnRefreshListener {
                pageNum = 1
                getData()
            }
            setOnLoadMoreListener {
                // The counter is raised before the request, so getData asks for the next page:
                // after page 2 has loaded, load-more requests page 3.
                pageNum++
                getData()
            }
            setRefreshing(true)
        }
    }

    /**
     * Page counter read by getData and changed by both listeners. It starts at 1 and goes back to
     * 1 on every refresh.
     */
    var pageNum = 1

    private fun getData() {
        // The first block runs the request and the second handles a failed one.
        rxScope({
            val list = Api.requestTeam(pageNum)
            mAdapter.finishRefreshLoadMore(list.list, pageNum)
        }) {
            // A failed load-more steps back, so the next one asks for that page again.
            if (pageNum > 1) pageNum--
            mAdapter.finishError()
        }
    }

    override fun setTitle() = "我的团队"

    companion object {
        fun startAction(context: Context) =
            context.startActivity(Intent(context, MyTeamActivity::class.java).putExtras())
    }
}
