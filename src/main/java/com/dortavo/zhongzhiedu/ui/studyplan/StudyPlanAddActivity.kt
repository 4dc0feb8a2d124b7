/*
 * Builds a study-plan form: a grid of preset choices grouped under three question headers (daily
 * study hours, weekdays, daily question count), plus a bottom popup where the user picks course
 * packages from categories fetched through Api.requestStudyPlanBuyCourse. Selection state lives on
 * the beans themselves, isSelect on each StudyPlanAddBean in mAdapter and isCheck on each
 * CoursePackage inside mList, and every summary or submit step recomputes its result by filtering
 * those flags. initData fills mList, the select button opens the popup only once mList has items,
 * and the submit button checks every group before sending the plan and showing a result dialog
 * whose dismissal closes the screen.
 */
package com.dortavo.zhongzhiedu.ui.studyplan

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.peiwan.baseview.BaseTitleActivity
import com.blankj.utilcode.util.ScreenUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.CoursePackage
import com.dortavo.zhongzhiedu.model.bean.StudyPlanAddBean
import com.dortavo.zhongzhiedu.model.bean.StudyPlanBean
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.core.CenterPopupView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.toast
import com.mirivo.okhttplib.view.roundview.RoundTextView
import com.wuyr.activitymessenger.putExtras
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter
import kotlin.math.ceil

class StudyPlanAddActivity : BaseTitleActivity() {
    companion object {
        /**
         * Starts the screen with no extras, since putExtras is called without arguments.
         */
        fun startAction(context: Context) {
            context.startActivity(Intent(context, StudyPlanAddActivity::class.java).putExtras())
        }
    }

    /**
     * Adapter for the question grid; one flat list holds both the question headers and the choice
     * chips, told apart only by whether title is set.
     */
    private val mAdapter by lazy {
        object : BaseByRecyclerViewAdapter<StudyPlanAddBean, BaseByViewHolder<StudyPlanAddBean>>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): BaseByViewHolder<StudyPlanAddBean> {
                // View type 0 inflates the header layout and 1 the chip layout; getItemViewType
                // only ever returns these two values.
                return when (viewType) {
                    0 -> TitleHolder(parent, R.layout.item_study_title)
                    1 -> ChildHolder(parent, R.layout.item_study_child)
                    else -> ChildHolder(parent, R.layout.item_study_title)
                }
            }

            override fun getItemViewType(position: Int): Int {
                // A bean with a non-empty title is a header (type 0); every choice bean in
                // initView is built without a title, so it gets type 1.
                return if (!data[position].title.isNullOrEmpty()) 0 else 1
            }


            override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
                super.onAttachedToRecyclerView(recyclerView)
                val manager = recyclerView.layoutManager
                if (manager is GridLayoutManager) {
                    // The cast relies on this adapter being attached to a ByRecyclerView, which
                    // initView does.
                    val byRecyclerView = recyclerView as ByRecyclerView
                    manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            // Rows the library adds around the data (load-more, footer, state,
                            // refresh header and header views) always fill the whole row.
                            return if (byRecyclerView.isLoadMoreView(position)
                                || byRecyclerView.isFootView(position)
                                || byRecyclerView.isStateView(position)
                                || byRecyclerView.isRefreshHeader(position)
                                || byRecyclerView.isHeaderView(position)
                            ) {
                                manager.spanCount
                            } else {
                                // Positions passed here count the library's top rows, so
                                // customTopItemViewCount is subtracted to reach the data index;
                                // with one top row, position 1 maps to data index 0. A question
                                // header then spans the full width while each choice takes one
                                // cell, so the chips wrap under their own question.
                                if (getItemViewType(position - byRecyclerView.customTopItemViewCount) == 0) {
                                    manager.spanCount
                                } else {
                                    1
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    inner class TitleHolder(viewGroup: ViewGroup, layoutId: Int) :
        BaseByViewHolder<StudyPlanAddBean>(viewGroup, layoutId) {
        override fun onBaseBindView(
            holder: BaseByViewHolder<StudyPlanAddBean>,
            bean: StudyPlanAddBean,
            position: Int
        ) {
            // A header shows only its title; its value, key and type are unused.
            holder.setText(R.id.textView103, bean.title)
        }
    }

    inner class ChildHolder(viewGroup: ViewGroup, layoutId: Int) :
        BaseByViewHolder<StudyPlanAddBean>(viewGroup, layoutId) {
        override fun onBaseBindView(
            holder: BaseByViewHolder<StudyPlanAddBean>,
            bean: StudyPlanAddBean,
            position: Int
        ) {
            val textView = holder.getView(R.id.textView104) as RoundTextView
            textView.text = bean.value
            // Colours follow isSelect, which the click handler in initView changes; both branches
            // set background and text colour so a recycled view never keeps another chip's look.
            if (bean.isSelect) {
                //选中状态
                textView.delegate.backgroundColor = Mirivo.getColor(R.color.colorAccent)
                textView.setTextColor(Color.WHITE)
            } else {
                textView.delegate.backgroundColor = Color.parseColor("#F4F4F4")
                textView.setTextColor(Color.parseColor("#1A1A1A"))
            }
        }
    }

    /**
     * Course categories, each carrying its coursePackageList; empty until the request in initData
     * completes and then replaced as a whole. Read by the popup, the select button's guard and the
     * submit step.
     */
    var mList = ArrayList<StudyPlanBean>()

    /**
     * Category picker, built on first access, which is the first tap on tv_select that passes its
     * guard. The left list shows the categories in mList and the right list shows the packages of
     * the highlighted category.
     */
    private val popupView by lazy {
        object : BottomPopupView(this) {
            private val mLeftAdapter by lazy {
                object : BaseRecyclerAdapter<StudyPlanBean>(R.layout.item_classify_left) {
                    override fun bindView(
                        holder: BaseByViewHolder<StudyPlanBean>,
                        bean: StudyPlanBean,
                        position: Int
                    ) {
                        holder.setText(R.id.textView, bean.name)
                        // The highlighted category shows its marker view and a bold name; after
                        // onCreate and after each left click exactly one category is highlighted.
                        if (bean.check) {
                            holder.setVisible(R.id.textView14, true)
                            (holder.getView(R.id.textView) as TextView).typeface =
                                Typeface.DEFAULT_BOLD
                        } else {
                            holder.setVisible(R.id.textView14, false)
                            (holder.getView(R.id.textView) as TextView).typeface = Typeface.DEFAULT
                        }
                    }
                }
            }

            private val mRightAdapter by lazy {
                object : BaseRecyclerAdapter<CoursePackage>(R.layout.item_classify_right) {
                    override fun bindView(
                        holder: BaseByViewHolder<CoursePackage>,
                        bean: CoursePackage,
                        position: Int
                    ) {
                        val textView = holder.getView(R.id.textView) as RoundTextView
                        // Checked packages get the accent background and white text; both branches
                        // set both colours so recycled rows stay correct.
                        if (bean.isCheck) {
                            textView.delegate.backgroundColor = Mirivo.getColor(R.color.colorAccent)
                            textView.setTextColor(Color.WHITE)
                        } else {
                            textView.delegate.backgroundColor = Color.WHITE
                            textView.setTextColor(Mirivo.getColor(R.color.m666666))
                        }
                        holder.setText(R.id.textView, bean.name)
                    }
                }
            }

            override fun getImplLayoutId(): Int {
                return R.layout.dialog_classify
            }

            override fun getPopupHeight(): Int {
                // The popup takes half the screen height.
                return ScreenUtils.getScreenHeight() / 2
            }

            override fun onCreate() {
                super.onCreate()
                // The popup is first shown only once the course list has loaded; an empty list
                // would leave both lists without an adapter.
                if (mList.isNullOrEmpty()) {
                    return
                }
                val byLeftRecyclerView = findViewById<ByRecyclerView>(R.id.byLeftRecyclerView)
                byLeftRecyclerView.adapter = mLeftAdapter
                // Clears every category's check flag, marks the tapped one, redraws, and swaps the
                // right list to that category's packages. Package checks are left alone, so picks
                // made under other categories stay selected.
                byLeftRecyclerView.setOnItemClickListener { _, position ->
                    //左边列表点击事件
                    mLeftAdapter.data.forEach {
                        it.check = false
                    }
                    mLeftAdapter.getItemData(position).check = true
                    mLeftAdapter.notifyDataSetChanged()
                    mRightAdapter.setNewData(mList[position].coursePackageList)
                }
                // The first category starts highlighted, matching the first category's packages
                // loaded into the right list at the end of onCreate.
                mList[0].check = true
                mLeftAdapter.setNewData(mList)

                val byRightRecyclerView = findViewById<ByRecyclerView>(R.id.byRightRecyclerView)
                byRightRecyclerView.addHeaderView(ViewStub(this@StudyPlanAddActivity))
                byRightRecyclerView.addItemDecoration(
                    Mirivo.getItemDecoration(
                        R.color.white,
                        R.dimen.dp_10
                    )
                )
                byRightRecyclerView.adapter = mRightAdapter
                // Each tap toggles one package, so any number of packages across any categories
                // can be checked.
                byRightRecyclerView.setOnItemClickListener { _, position ->
                    mRightAdapter.getItemData(position).isCheck =
                        !mRightAdapter.getItemData(position).isCheck
                    mRightAdapter.notifyDataSetChanged()
                    // The summary is rebuilt from every category in mList, not only the visible
                    // one, so a pick under one category survives switching to another. Names are
                    // joined one per line: two picks give two lines, and no picks restore the
                    // prompt text.
                    val res = mList.flatMap { bean ->
                        bean.coursePackageList.filter {
                            it.isCheck
                        }
                    }
                    val name = res.joinToString("\n") {
                        it.name
                    }
                    // This text is also what the result dialog shows as the course names.
                    this@StudyPlanAddActivity.findViewById<TextView>(R.id.tv_select)
                        .setText(if (name.isNullOrEmpty()) "请点击选择" else name)
                }
                mRightAdapter.setNewData(mList[0].coursePackageList)
            }
        }
    }

    override fun inflaterLayout(): Int? = R.layout.activity_study_plan_add

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The ?.run skips all grid wiring when no byRecyclerView view is found.
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.run {
            adapter = mAdapter
            setOnItemClickListener { view, position ->
                if (mAdapter.data[position].title.isNullOrEmpty()) {
                    when (mAdapter.data[position].type) {
                        "hours" -> {
                            // all is used here as a loop: the lambda always returns true, so every
                            // item is visited and each item of the tapped type is cleared before
                            // the tapped one is set. This makes each group single-choice, e.g.
                            // tapping 4小时 after 2小时 leaves only 4小时 selected.
                            mAdapter.data.all {
                                if (it.type == mAdapter.data[position].type) {
                                    it.isSelect = false
                                }
                                true
                            }
                            mAdapter.data[position].isSelect = true
                            mAdapter.notifyDataSetChanged()
                        }
                        "makeNum" -> {
                            // Same single-choice rule as the hours group, applied to the
                            // question-count chips.
                            mAdapter.data.all {
                                if (it.type == mAdapter.data[position].type) {
                                    it.isSelect = false
                                }
                                true
                            }
                            mAdapter.data[position].isSelect = true
                            mAdapter.notifyDataSetChanged()
                        }
                        "week" -> {
                            // Weekday chips toggle independently, so any number of days can be
                            // chosen.
                            mAdapter.data[position].isSelect = !mAdapter.data[position].isSelect
                            mAdapter.notifyDataSetChanged()
                        }
                    }

                }
            }
        }

        // Fixed option list, each question header followed by its choices. Keys are what submit
        // sends: an hours key is the hours per day, week keys 0 to 6 run from 周一 to 周日, and a
        // makeNum key is the question count.
        val options = arrayListOf<StudyPlanAddBean>().apply {
            add(
                StudyPlanAddBean(
                    title = "您每天可以用于学习的时长？"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 1,
                    value = "1小时",
                    type = "hours"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 2,
                    value = "2小时",
                    type = "hours"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 4,
                    value = "4小时",
                    type = "hours"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 6,
                    value = "6小时",
                    type = "hours"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 8,
                    value = "8小时",
                    type = "hours"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 10,
                    value = "10小时",
                    type = "hours"
                )
            )
            add(
                StudyPlanAddBean(
                    title = "您一周可以用于学习的时间？"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 0,
                    value = "周一",
                    type = "week"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 1,
                    value = "周二",
                    type = "week"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 2,
                    value = "周三",
                    type = "week"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 3,
                    value = "周四",
                    type = "week"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 4,
                    value = "周五",
                    type = "week"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 5,
                    value = "周六",
                    type = "week"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 6,
                    value = "周日",
                    type = "week"
                )
            )
            add(
                StudyPlanAddBean(
                    title = "您每天预计刷题的数量？"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 20,
                    value = "20道",
                    type = "makeNum"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 30,
                    value = "30道",
                    type = "makeNum"
                )
            )
            add(
                StudyPlanAddBean(
                    key = 50,
                    value = "50道",
                    type = "makeNum"
                )
            )
        }

        mAdapter.setNewData(options)
    }

    override fun initData() {
        super.initData()
        rxScope({
            // mList is replaced by the fetched categories; until then the select button ignores
            // taps.
            mList = Api.requestStudyPlanBuyCourse().list as ArrayList<StudyPlanBean>
        })
    }

    override fun initListener() {
        super.initListener()
        // Captured by the click lambda and shared across taps; the first tap always passes because
        // its interval is measured from 0.
        var lastSelectClick = 0L
        findViewById<TextView>(R.id.tv_select).setOnClickListener {
            // ignore clicks within one second of the previous one
            val interval = System.currentTimeMillis() - lastSelectClick
            // The timestamp moves on every tap, even an ignored one: taps at 0, 800 and 1600 ms
            // open the popup only once, since each later gap is 800 ms.
            lastSelectClick = System.currentTimeMillis()
            // The popup is built once, on its first show, so it waits for the course list.
            if (interval < 1000L || mList.isEmpty()) {
                return@setOnClickListener
            }
            XPopup.Builder(this)
                .asCustom(popupView)
                .show()
        }
        var lastSubmitClick = 0L
        findViewById<RoundTextView>(R.id.textView88).setOnClickListener {
            // ignore clicks within one second of the previous one
            val interval = System.currentTimeMillis() - lastSubmitClick
            lastSubmitClick = System.currentTimeMillis()
            if (interval < 1000L) {
                return@setOnClickListener
            }
            // Because of the single-choice click handling, hours and count hold at most one bean
            // each, while week may hold several.
            val hours = mAdapter.data.filter {
                it.type == "hours" && it.isSelect
            }
            val week = mAdapter.data.filter {
                it.type == "week" && it.isSelect
            }
            val count = mAdapter.data.filter {
                it.type == "makeNum" && it.isSelect
            }
            if (hours.isEmpty()) {
                //请选择学习时长
                "请选择学习时长".toast()
                return@setOnClickListener
            }
            if (week.isEmpty()) {
                //请选择学习时间
                "请选择学习时间".toast()
                return@setOnClickListener
            }
            if (count.isEmpty()) {
                //请选择刷题数量
                "请选择刷题数量".toast()
                return@setOnClickListener
            }
            // Ids of every checked package across all categories, comma-joined; the result is
            // empty when nothing is checked, which the next check rejects.
            val packageIds = mList.flatMap {
                it.coursePackageList.filter {
                    it.isCheck
                }
            }.map {
                it.id
            }.joinToString(",")
            if (packageIds.isNullOrEmpty()) {
                "请选择开通的课程".toast()
                return@setOnClickListener
            }

            rxScope({
                // Sends the package ids, the one hours key, the one count key and the chosen
                // weekday keys joined by commas, e.g. 周一 and 周三 give "0,2".
                Api.requestStudyPlanCreate(
                    packageIds,
                    hours.get(0).key.toString(),
                    count.get(0).key.toString(),
                    week.map {
                        it.key
                    }.joinToString(",")
                )
                // After the create call, the checked packages are read from mList again to total
                // their durations.
                var total = 0
                mList.flatMap {
                    it.coursePackageList.filter {
                        it.isCheck
                    }
                }.toList()
                    .forEach {
                        total += it.durations.toInt()
                    }
                // Divides the total by 3600 to get hours, then by the daily hours, and rounds up:
                // a total of 36000 at 4 hours a day gives 10 / 4 = 2.5, shown as 3 days. The
                // divisor is never zero because the hours keys run from 1 to 10.
                val days = ceil(total / 3600f / hours[0].key.toFloat())
                XPopup.Builder(this@StudyPlanAddActivity)
                    .asCustom(object :CenterPopupView(this@StudyPlanAddActivity) {
                        override fun getImplLayoutId(): Int {
                            return R.layout.dialog_studyplan_finish
                        }

                        override fun onCreate() {
                            super.onCreate()
                            // The dialog shows the day count, the chosen daily hours and the
                            // package names currently in tv_select.
                            findViewById<TextView>(R.id.textView94).setText("${days.toInt()}")
                            findViewById<TextView>(R.id.textView98).setText("${hours[0].key.toFloat().toInt()}")
                            findViewById<TextView>(R.id.textView92).setText("课程名称：\n${this@StudyPlanAddActivity.findViewById<TextView>(R.id.tv_select).text}")
                            // Same one-second tap filter as the buttons above, here for the close
                            // button.
                            var lastCloseClick = 0L
                            findViewById<View>(R.id.textView102).setOnClickListener {
                                // ignore clicks within one second of the previous one
                                val closeInterval = System.currentTimeMillis() - lastCloseClick
                                lastCloseClick = System.currentTimeMillis()
                                if (closeInterval < 1000L) {
                                    return@setOnClickListener
                                }
                                dismiss()
                            }
                        }

                        override fun onDismiss() {
                            super.onDismiss()
                            // However the result dialog is dismissed, the activity finishes with
                            // it.
                            finish()
                        }
                    })
                    .show()
            }, true)


        }
    }

    override fun setTitle(): String? = "添加学习计划"
}
