/*
 * A half-screen-tall popup under a shadow shows two linked lists: categories on the left and child
 * entries on the right. The left list allows a single selection; picking a new category checks it
 * and passes its id to the mLeftClick callback. Tapping a right-hand entry opens FilterActivity
 * with that entry's name. The owner fills both lists through the exposed adapters.
 */
package com.dortavo.zhongzhiedu.weiget.dialog

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.model.bean.IndexClassifyBean
import com.dortavo.zhongzhiedu.model.bean.IndexClassifyChildBean
import com.dortavo.zhongzhiedu.ui.home.FilterActivity
import com.google.android.flexbox.FlexboxLayoutManager
import com.lxj.xpopup.impl.PartShadowPopupView
import com.mirivo.okhttplib.utils.Mirivo
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

class ClassifyDialog(context: Context,var mLeftClick:(id:Int) -> Unit) : PartShadowPopupView(context) {

    private val mLeftAdapter by lazy { object : BaseRecyclerAdapter<IndexClassifyBean>(R.layout.item_classify_left){
        override fun bindView(holder: BaseByViewHolder<IndexClassifyBean>, bean: IndexClassifyBean, position: Int) {
            holder.setText(R.id.tvClassifyText,bean.name)
            // Both the indicator and the typeface are set in each branch, so a recycled row never
            // keeps the look of the item it showed before.
            if (bean.check){
                holder.setVisible(R.id.textView14,true)
                (holder.getView<TextView>(R.id.tvClassifyText)).typeface=Typeface.DEFAULT_BOLD
            }else{
                holder.setVisible(R.id.textView14,false)
                (holder.getView<TextView>(R.id.tvClassifyText)).typeface=Typeface.DEFAULT
            }
        }
    } }
    private val mRightAdapter by lazy { object : BaseRecyclerAdapter<IndexClassifyChildBean>(R.layout.item_classify_right){
        override fun bindView(
            holder: BaseByViewHolder<IndexClassifyChildBean>,
            bean: IndexClassifyChildBean,
            position: Int
        ) {
            holder.setText(R.id.tvClassifyText,bean.name)
        }
    } }
    override fun getMaxHeight(): Int {
        // Integer arithmetic, so a 1920 px screen gives 960 and an odd height rounds down.
        return ScreenUtils.getScreenHeight()*1/2
    }


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_classify
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<ByRecyclerView>(R.id.byLeftRecyclerView).apply {
            adapter=mLeftAdapter


            setOnItemClickListener { _, i ->
               if (!mLeftAdapter.getItemData(i).check){
                   // Clearing every flag before setting one keeps exactly one item checked, and
                   // the full refresh redraws both the old and the new row.
                   mLeftAdapter.data.forEach {
                       it.check=false
                   }
                   mLeftAdapter.getItemData(i).check=true
                   mLeftAdapter.notifyDataSetChanged()
                   mLeftClick(mLeftAdapter.getItemData(i).id)
               }
            }
        }
        findViewById<ByRecyclerView>(R.id.byRightRecyclerView).apply {
            // The Flexbox layout wraps the entries into rows instead of a single column.
            layoutManager=FlexboxLayoutManager(Mirivo.getCurrentActivity())
            adapter=mRightAdapter
            // The entry's name is passed to FilterActivity together with two fixed zero arguments.
            setOnItemClickListener { _, i ->
                FilterActivity.startAction(Mirivo.getCurrentActivity(),0,mRightAdapter.getItemData(i).name,0)
            }
        }
    }

    //获取Left数据
    val leftAdapter: BaseRecyclerAdapter<IndexClassifyBean> get() {
        return mLeftAdapter
    }
    //获取Right数据
    val rightAdapter: BaseRecyclerAdapter<IndexClassifyChildBean> get() {
        return mRightAdapter
    }

}
