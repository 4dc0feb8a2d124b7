/*
 * Shows a popup with two linked lists: categories on the left and course chips on the right, which
 * wrap onto new rows. Each row's checked state lives in its bean's check or isCheck flag. The
 * binders read that flag, and the click handlers rewrite it. Tapping an unchecked category makes
 * it the only checked one and passes its name to mLeftClick; the popup does not change the right
 * list itself. Tapping a course makes it the only checked one, passes its id and name to
 * mRightClick, and closes the popup.
 */
package com.dortavo.zhongzhiedu.weiget.dialog

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.bean.IndexClassifyChildBean
import com.google.android.flexbox.FlexboxLayoutManager
import com.lxj.xpopup.impl.PartShadowPopupView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.view.roundview.RoundTextView
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

//课程分类
class ExerciseFilterDialog(context: Context, var mLeftClick: (name: String) -> Unit, var mRightClick: (id: Int?, name: String?) -> Unit) :
        PartShadowPopupView(context) {
    /**
     * Reading either property creates its lazy adapter if needed, so data can be given to it
     * before onCreate attaches it to a view.
     */
    val leftAdapter get() = mLeftAdapter
    val rightAdapter get() = mRightAdapter

    private val mLeftAdapter: BaseRecyclerAdapter<IndexClassifyChildBean> by lazy {
        object : BaseRecyclerAdapter<IndexClassifyChildBean>(R.layout.item_classify_left) {
            override fun bindView(holder: BaseByViewHolder<IndexClassifyChildBean>, bean: IndexClassifyChildBean, position: Int) {
                holder.setText(R.id.textView, bean.name)
                // Both branches set the marker and typeface because recycled holders keep the
                // previous row's state.
                if (bean.check){
                    holder.setVisible(R.id.textView14, true)
                    (holder.getView(R.id.textView) as TextView).typeface = Typeface.DEFAULT_BOLD
                }else{
                    holder.setVisible(R.id.textView14, false)
                    (holder.getView(R.id.textView) as TextView).typeface = Typeface.DEFAULT
                }
            }

        }
    }

    private val mRightAdapter: BaseRecyclerAdapter<Course> by lazy {
        object : BaseRecyclerAdapter<Course>(R.layout.item_classify_right) {
            override fun bindView(holder: BaseByViewHolder<Course>, bean: Course, position: Int) {
                val textView = holder.getView(R.id.textView) as RoundTextView
                textView.text = bean.name
                // As with the left list, both branches assign stroke and text colours so a
                // recycled chip never keeps another course's highlight.
                if (bean.isCheck) {
                    textView.delegate.strokeColor = Mirivo.getColor(R.color.colorAccent)
                    textView.setTextColor(Mirivo.getColor(R.color.colorAccent))
                } else {
                    textView.delegate.strokeColor = Mirivo.getColor(R.color.mcccccc)
                    textView.setTextColor(Mirivo.getColor(R.color.m333333))
                }
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_exercise_classify
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ByRecyclerView>(R.id.byLeftRecyclerView).run {
            setAdapter(mLeftAdapter)
            setOnItemClickListener { holder, position ->
                if (!mLeftAdapter.getItemData(position).check) {
                    // Clearing every flag before setting one keeps a single category checked; if
                    // item 0 is checked and item 2 is tapped, 0 becomes false and 2 true.
                    mLeftAdapter.data.forEach { it.check = false }
                    mLeftAdapter.getItemData(position).check = true
                    // A full refresh is used because two rows change, the old one and the new one.
                    mLeftAdapter.notifyDataSetChanged()
                    mLeftClick(mLeftAdapter.getItemData(position).name)
                }
            }
        }

        findViewById<ByRecyclerView>(R.id.byRightRecyclerView).run {
            // The course chips are laid out with the current activity rather than the popup's own
            // context.
            layoutManager = FlexboxLayoutManager(Mirivo.getCurrentActivity())
            setAdapter(mRightAdapter)
            setOnItemClickListener { holder, position ->
                mRightAdapter.data.forEach { it.isCheck = false }
                mRightAdapter.getItemData(position).isCheck = true
                mRightAdapter.notifyDataSetChanged()
                mRightClick(mRightAdapter.getItemData(position).id, mRightAdapter.getItemData(position).name)
                dismiss()
            }
        }
    }
}
