/*
 * Lists the medals of one category and opens a detail popup for a tapped row. getInstance stores
 * the category id in the fragment arguments, and initView reads it lazily and requests that
 * category's medals. It then gives each bean a drawable based on its grade and hands the list to
 * the adapter. MedalAdapter binds the rows and MedalPopup reuses the same bean, so the icon chosen
 * here is the one both of them show.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.android.peiwan.baseview.BaseFragment
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.MedalListBean
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.mirivo.okhttplib.utils.Mirivo
import com.wuyr.activitymessenger.get
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class MedalFragment : BaseFragment() {

    companion object {
        /**
         * The id is stored under the key "id", which is the key the lazy id property reads back.
         */
        fun getInstance(id: String): MedalFragment {
            val fragment = MedalFragment()
            val bundle = Bundle()
            bundle.apply {
                putString("id", id)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun inflaterLayout() = R.layout.fragment_medal

    /**
     * Lazy, so the arguments are read on first use inside initView; if there is no "id" argument
     * the value is null, and the request below receives the text "null" from toString().
     */
    private val id by lazy { arguments?.get<String>("id") }

    private val mAdapter by lazy { MedalAdapter() }

    override fun initView(rootView: View) {
        super.initView(rootView)
        view!!.findViewById<ByRecyclerView>(R.id.byRecyclerView).apply {

            addHeaderView(ViewStub(requireActivity()))
            adapter = mAdapter
            addItemDecoration(Mirivo.getItemDecoration(0, R.dimen.dp_10))
            // position indexes mAdapter's data, so the popup receives the bean of the row that was
            // tapped.
            setOnItemClickListener { view, position ->
                val itemData = mAdapter.getItemData(position)
                XPopup.Builder(requireActivity())
                    .asCustom(MedalPopup(itemData, requireActivity())).show()
            }
        }
        rxScope({
            val medals = Api.requestMedalList(id.toString())

            // Map the medal grade to its icon; unknown or missing grades use the lowest one
            medals.list.forEach { bean ->
                when (bean.grade) {
                    "1" -> { bean.icon = R.drawable.medal1 }
                    "2" -> { bean.icon = R.drawable.medal2 }
                    "3" -> { bean.icon = R.drawable.medal3 }
                    "4" -> { bean.icon = R.drawable.medal4 }

                    else -> {
                        bean.icon = R.drawable.medal4
                    }
                }
            }
            // Runs after the grade loop, so every bean already has its icon when rows bind and
            // when a popup opens.
            finishRefreshLoadMore(mAdapter, medals.list, 1)
        }, onError = {
            finishError(mAdapter)
        })
    }
    /**
     * Centered popup that shows one medal's description and icon and closes from its button.
     */
    class MedalPopup(private val bean: MedalListBean,activity:FragmentActivity) : CenterPopupView(activity) {
       override fun getImplLayoutId()= R.layout.dialog_medal
        override fun onCreate() {
            super.onCreate()
            // Local to onCreate and captured by the listener; because it starts at 0, the first
            // interval equals the full current time, so the first click always dismisses.
            var lastClick = 0L
            // Ignore clicks that come within one second of the previous click
            findViewById<View>(R.id.textView160).setOnClickListener {
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                // lastClick is updated before this check, so each ignored click restarts the
                // window: for three clicks 600 ms apart, the second and third each see 600 and are
                // ignored.
                if (interval < 1000) return@setOnClickListener
                dismiss()
            }
            findViewById<TextView>(R.id.textView158).text =bean.medalContent
            findViewById<ImageView>(R.id.textView153).setImageResource(bean.icon)
        }
    }
    class MedalAdapter : BaseRecyclerAdapter<MedalListBean>(R.layout.item_medal) {
        override fun bindView(holder: BaseByViewHolder<MedalListBean>, bean: MedalListBean,position: Int) {
            holder.setImageResource(R.id.textView123, bean.icon)
            holder.setText(R.id.textView125,bean.medalName)
            holder.setText(R.id.textView126,bean.medalContent)
            // scale is joined into the label as it is, so a scale of "12" shows 累计学习12小时.
            holder.setText(R.id.textView135,"累计学习"+bean.scale+"小时")
        }

    }
}
