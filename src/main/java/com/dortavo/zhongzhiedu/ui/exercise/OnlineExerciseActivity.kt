/*
 * Loads a list of exercise questions over the network, choosing the request from the launch
 * extras, and pages through them in a ViewPager with one fragment per question. The activity and
 * its fragments share one ExerciseViewModel. It carries the question list, the answer mode, the
 * current page and next/previous events between them. Each fragment reads its question by index
 * from that list, so the list must be set before the pager adapter is built, and initFragment
 * keeps that order. A fragment turns its question's option JSON into AnswerBean rows, grades taps
 * against the standard answer, and writes the chosen letters back into the shared list. Some
 * branches also run a one-hour countdown in the title bar.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.android.peiwan.baseview.BaseFragment
import com.blankj.utilcode.util.GsonUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.ExerciseBean
import com.dortavo.zhongzhiedu.model.viewmodel.ExerciseViewModel
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.utils.showEmpty
import com.dortavo.zhongzhiedu.utils.showLoading
import com.dortavo.zhongzhiedu.weiget.ConfirmView
import com.dortavo.zhongzhiedu.weiget.NextView
import com.dortavo.zhongzhiedu.weiget.footview.OnlineExerciseAnswerFootView
import com.dortavo.zhongzhiedu.weiget.headview.OnlineExerciseAnswerHeadView
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.reflect.TypeToken
import com.kingja.loadsir.core.LoadSir
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.setOnSafeClickListener
import com.mirivo.okhttplib.utils.toast
import com.wuyr.activitymessenger.get
import com.wuyr.activitymessenger.putExtras
import kotlinx.android.synthetic.main.activity_online_exercise.*
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter
import kotlin.jvm.internal.Ref

/**
 * Launch it through startAction. The extra fields below are lazy, so each is read from the
 * starting intent on first access rather than at construction.
 */
class OnlineExerciseActivity : BaseActivity() {
    val questionType: String? by lazy { intent?.get<String>("questionType", null) }
    private val type: String? by lazy { intent?.get<String>("type", null) }
    val jobId: String? by lazy { intent?.get("jobId") }
    val id: String? by lazy { intent?.get<String>("id", null) }
    val viewModel: ExerciseViewModel by viewModels()
    /**
     * Kept so stopTimer can remove the exact callback that startTimer posted on the shared
     * handler.
     */
    private var timerRunnable: Runnable? = null
    /**
     * Set only in initData's branches for questionType "0", "2" and "3", from the id of the
     * request result; it stays null on every other path.
     */
    var questionId: String? = null
    /**
     * Taken from the same results as questionId. initFragment parses it with toInt to choose the
     * page the pager opens on, so "4" opens the fifth question.
     */
    private var questionIndexId: String? = null

    override fun inflaterLayout() = R.layout.activity_online_exercise
    /**
     * Lazy so that registration on coordinator happens on first use in initData, after the layout
     * has been inflated.
     */
    private val loadSir by lazy { LoadSir.getDefault().register(coordinator) }


    /**
     * Copies the launch extras into the shared view model so fragments and dialogs can read them.
     * boolErrorQuestion becomes "1" whenever a non-empty type extra is present and "0" otherwise.
     * The two tabs map to mode 0 and mode 1 through the listener set in initListener; an icon
     * value of 0 means no icon resource.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        viewModel.id.value = id
        viewModel.jobId.value = jobId
        viewModel.questionType.value = questionType
        viewModel.boolErrorQuestion.value = if (type.isNullOrEmpty()) "0" else "1"
        tabLayout.setTabData(arrayListOf<CustomTabEntity>(object : CustomTabEntity {
            override fun getTabTitle() = "答题模式"

            override fun getTabSelectedIcon() = 0

            override fun getTabUnselectedIcon() = 0
        }, object : CustomTabEntity {
            override fun getTabTitle() = "背题模式"

            override fun getTabSelectedIcon() = 0

            override fun getTabUnselectedIcon() = 0
        }))
        lifecycle.addObserver(readView)
    }

    /**
     * Shows the loading state, then runs the request for the current extras inside rxScope. Every
     * branch that gets data ends in initFragment. Any exception thrown inside the block switches
     * the page to the empty state instead.
     */
    override fun initData() {
        super.initData()
        loadSir.showLoading()
        rxScope({
            var list: List<ExerciseBean>
            // Without a type the questions are loaded by questionType, otherwise from collection, record or type lists
            if (type.isNullOrEmpty()) {
                when (questionType) {
                    "0" -> {
                        iv_clear.visibility = View.VISIBLE
                        val result = Api.requestQuestion(id.toString(), jobId!!)
                        questionId = result.id.toString()
                        questionIndexId = result.indexId
                        list = result.list
                        initFragment(list, false)
                    }
                    "2", "3" -> {
                        if (questionType == "3") {
                            iv_clear.visibility = View.VISIBLE
                        }
                        val result = Api.requestEveryDateGet(
                            questionType!!,
                            jobId!!
                        )
                        questionId = result.id.toString()
                        questionIndexId = result.indexId
                        list = result.list
                        initFragment(list, false)
                    }
                    "4" -> {
                        list = Api.requestEveryDateGet(questionType!!, jobId!!).list
                        initFragment(list, true)
                    }
                    "5" -> {
                        list = Api.requestEveryDateGet(questionType!!, jobId!!).list
                        initFragment(list, true)
                    }
                    "1" -> initFragment(Api.requestQuestionByonline().list, true)
                }
            } else {
                // With a type but no id, the list comes from the collection request keyed by
                // questionType, type and jobId.
                if (id.isNullOrEmpty()) {
                    list =
                        Api.requestQuestionCollectGet(questionType!!, type!!, jobId!!).list
                    initFragment(list, false)
                } else {
                    // With an id, questionType "4" loads a record list directly by id; any other
                    // type loads by type and id.
                    if (questionType == "4") {
                        list = Api.requestquestionRecordGet(id!!)
                        initFragment(list, false)
                    } else {
                        val result = Api.requestquestionTypeGet(type!!, id!!)
                        list = result.list
                        initFragment(list, false)
                    }

                }
            }

        }, onError = {
            loadSir.showEmpty()
        })
    }

    /**
     * Sets viewModel.list first, because each fragment's initView reads viewModel.list.value at
     * its own index. pageCollect is set to 0 only when the list is non-empty, since its observer
     * indexes the list. The timer also starts only then. One fragment is made per question, so 3
     * questions give fragments with indices 0, 1 and 2. The adapter is set even for an empty list.
     */
    private fun initFragment(list: List<ExerciseBean>, withTimer: Boolean) {
        viewModel.list.value = list
        if (list.isNotEmpty()) {
            loadSir.showSuccess()
            viewModel.pageCollect.value = 0
            if (withTimer) {
                startTimer()
            }
        } else {
            loadSir.showEmpty()
        }
        val fragments = arrayListOf<Fragment>()
        list.forEachIndexed { index, _ ->
            fragments.add(OnlineExerciseFragment.getInstance(index))
        }
        readView.viewPager.adapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        // A null questionIndexId leaves the pager on its first page.
        questionIndexId?.let { readView.viewPager.currentItem = it.toInt() }
    }

    /**
     * Hides the tabs so the mode cannot change during a timed run. time counts up in 1000 ms
     * steps. The title shows maxTime minus time and viewModel.time shows the elapsed time, both as
     * mm:ss. The first tick shows "60:00" and "00:00". The tick where time equals maxTime shows
     * "00:00" remaining; time then becomes 3,601,000, which is above maxTime, so nothing is
     * reposted.
     */
    private fun startTimer() {
        tabLayout.visibility = View.GONE
        val handler = Mirivo.getHandler()
        var time = 0L
        // Shows the remaining time once per second until maxTime has passed
        val runnable = object : Runnable {
            override fun run() {
                val remain = maxTime - time
                // Minutes are not taken modulo 60, which is why a full hour prints as "60:00"
                // rather than "00:00".
                titleBar.setTitle(String.format("%02d:%02d", remain / 60000, remain / 1000 % 60))
                viewModel.time.value = String.format("%02d:%02d", time / 60000, time / 1000 % 60)
                time += 1000L
                if (time <= maxTime) {
                    handler.postDelayed(this, 1000L)
                }
            }
        }
        // A zero delay makes the first tick run right away rather than after one second.
        handler.postDelayed(runnable, 0L)
        timerRunnable = runnable
    }

    /**
     * Removes any pending tick from the shared handler. The runnable field is not cleared, so
     * calling this again only repeats a harmless removal.
     */
    private fun stopTimer() {
        timerRunnable?.let {
            Mirivo.getHandler().removeCallbacks(it)
        }
    }

    /**
     * One hour in milliseconds (3,600,000). Each tick reads it afresh, so changing it during a run
     * shifts the remaining time shown.
     */
    var maxTime = 1000 * 60 * 60L
    /**
     * -1 means no page has been reported yet. CollectClickListener reads the list at this index.
     */
    var pos = -1
    override fun onDestroy() {
        super.onDestroy()
        // Stops the self-reposting tick so the handler does not keep updating views after the
        // activity is destroyed.
        stopTimer()
    }

    /**
     * The dialog gets a fresh copy of the list each time viewModel.list is assigned. That includes
     * the fragments' write-backs, which reassign the same list object to notify observers.
     */
    override fun initListener() {
        super.initListener()
        lifecycle.addObserver(exerciseDialog)
        exerciseDialog.setBottomSheetStatu()
        viewModel.list.observe(this, Observer { list ->
            exerciseDialog.init(list.toMutableList())
        })
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Each fragment observes mode: 0 shows the confirm button, and any other value
                // shows the answer footer.
                viewModel.mode.value = position
            }

            override fun onTabReselect(position: Int) {

            }

        })
        iv_clear.setOnClickListener(ClearCacheClickListener(Ref.LongRef(), this))
        iv_collect.setOnClickListener(CollectClickListener(Ref.LongRef(), this))
        titleBar.leftView.setOnSafeClickListener {
            onBackPressed()
        }

        // Only page selection matters here. Swipes report the new index through pageCurrent, whose
        // observer updates the collect icon and pos.
        readView.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                viewModel.pageCurrent.value = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }


        })

        // A fragment posts its own index, and the pager moves one page forward. ViewPager clamps
        // currentItem to the valid range, so "next" on the last page stays put.
        viewModel.pageNext.observe(this) {
            readView.viewPager.currentItem = it + 1
        }
        // The mirror of pageNext: a fragment posts its own index and the pager moves one back,
        // clamped at 0.
        viewModel.pagePre.observe(this) {
            readView.viewPager.currentItem = it - 1
        }
        viewModel.pageCurrent.observe(this) {
            readView.viewPager.currentItem = it
            viewModel.pageCollect.value = it
            pos = it

        }
        // The index must be within the current list. initFragment sets it to 0 only for a
        // non-empty list, and later values come from pager positions.
        viewModel.pageCollect.observe(this) {
            val exerciseBean = viewModel.list.value?.get(it)
            if (exerciseBean?.isCollect() == true) {
                iv_collect.setImageDrawable(Mirivo.getDrawable(R.drawable.ic_collect))
            } else {
                iv_collect.setImageDrawable(Mirivo.getDrawable(R.drawable.ic_uncollect))
            }
        }

    }

    /**
     * Shows one question as a list of options in a ByRecyclerView, with a header for the question
     * text and footers for the explanation, confirm and navigation views. It grades answers in
     * place on its AnswerBean rows and copies the chosen letters into the shared list at its
     * index.
     */
    class OnlineExerciseFragment : BaseFragment() {


        /**
         * Assigned only for questionType 1, so the mode observer updates it only on those pages.
         */
        var onConfirmView: ConfirmView? = null
        var mode = 0
        /**
         * Scoped to the activity, so it is the same instance as the activity's viewModels() and
         * shares the list, mode and page events.
         */
        private val viewModel by lazy {
            ViewModelProvider(requireActivity()).get(ExerciseViewModel::class.java)
        }
        private val mAdapter by lazy { AnswerAdapter(this) }
        /**
         * The question index stored by getInstance under the key "type".
         */
        private val pos by lazy { arguments?.getInt("type") }
        /**
         * Built on first access, so setData receives whatever exerciseBean holds at that moment.
         * initView assigns exerciseBean before it adds this view as a footer.
         */
        val onlineExerciseAnswerFootView: OnlineExerciseAnswerFootView by lazy {
            OnlineExerciseAnswerFootView(requireActivity()).apply {
                setData(exerciseBean)
                visibility = View.GONE
            }
        }

        /**
         * Redraws the rows so that grading state changed while the page was off screen is shown.
         */
        override fun onResume() {
            super.onResume()
            mAdapter.notifyDataSetChanged()

        }

        override fun initView(view: View) {
            super.initView(view)
            // Observed with the view as owner, so each view of this page has one callback, dropped
            // with the view.
            viewModel.mode.observe(viewLifecycleOwner) {
                mode = it
                try {
                    if (mode == 0) {
                        onlineExerciseAnswerFootView.visibility = View.GONE
                        onConfirmView?.visibility = View.VISIBLE
                    } else {
                        onlineExerciseAnswerFootView.visibility = View.VISIBLE
                        onConfirmView?.visibility = View.GONE
                    }
                } catch (e: Exception) {
                }
                mAdapter.notifyDataSetChanged()
            }
            // A missing index falls back to 0, and a null list leaves exerciseBean null, which is
            // handled at the end of this method.
            val list = viewModel.list.value
            exerciseBean = list?.get(pos ?: 0)
            view.findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {
                adapter = mAdapter
                addItemDecoration(
                    Mirivo.getItemDecoration(
                        R.color.app_background,
                        R.dimen.dp_15
                    )
                )
                addHeaderView(
                    OnlineExerciseAnswerHeadView(requireActivity()).apply {
                        setData(exerciseBean?.content, exerciseBean?.questionType)
                    }
                )
                addFooterView(onlineExerciseAnswerFootView)
                // Only questionType 1 gets a confirm button. With right "A,C" and B and C checked,
                // grading sets A to "2", B to "1", C to "0" and leaves D null. Every option is
                // marked finished, so later taps are refused.
                if (exerciseBean?.questionType == 1) {
                    addFooterView(ConfirmView(requireActivity(), onClick = { textView ->
                        val checkedList = mAdapter.data.filter { it.isChecked }
                        if (checkedList.isEmpty()) {
                            toast("请至少选择一个答案")
                            return@ConfirmView
                        }
                        mAdapter.data.forEach { data ->
                            data.isFinish = true
                            data.status = null
                            if (data.right?.contains(data.id.toString()) == true) {
                                data.status = "2"
                            }
                            checkedList.forEach { checkedBean ->
                                if (checkedBean.id == data.id) {
                                    data.select = data.id
                                    if (data.right?.contains(checkedBean.id.toString()) == true) {
                                        data.status = "0"
                                    } else {
                                        data.status = "1"
                                    }
                                }
                            }
                        }
                        viewModel.list.apply {
                            value = value.apply {
                                val select =
                                    mAdapter.data.filter { !it.select.isNullOrEmpty() }
                                        .map { it.select }.joinToString(",")
                                this!!.get(pos!!).select = select
                            }
                        }
                        onlineExerciseAnswerFootView.visibility = View.VISIBLE
                        textView.visibility = View.GONE
                        mAdapter.notifyDataSetChanged()
                    }).also {
                        onConfirmView = it
                    })
                }
                // Sends this page's own index; the activity's observers add or subtract 1.
                addFooterView(NextView(requireActivity(), onClickRight = { viewModel.pageNext.value = pos }, onClickLeft = { viewModel.pagePre.value = pos }))
                // For a single-choice question the first tap locks all options and compares the
                // tapped letter with right. Only the tapped row gets a status, so with right "B" a
                // tap on "A" marks A "1". Multi-choice taps only toggle isChecked until confirmed.
                setOnItemClickListener { _, position ->
                    if (mAdapter.data[position].isSignleSelect) {
                        if (!mAdapter.data[position].isFinish) {
                            mAdapter.data.forEach {
                                it.isFinish = true
                            }
                            mAdapter.getItemData(position).select = mAdapter.getItemData(position).id

                            if (mAdapter.getItemData(position).select == mAdapter.getItemData(position).right) {
                                mAdapter.getItemData(position).status = "0"
                            } else {
                                mAdapter.getItemData(position).status = "1"
                            }
                            mAdapter.notifyDataSetChanged()
                            viewModel.list.apply {
                                value = value.apply {
                                    this!![pos!!].select = mAdapter.getItemData(position).id
                                }
                            }
                            onlineExerciseAnswerFootView.visibility = View.VISIBLE
                        } else {
                            toast("这道题已经做过了")
                        }
                    } else {
                        // Once confirmed, every row is finished, so this guard refuses further
                        // toggles.
                        if (mAdapter.data.all { it.isFinish }) {
                            toast("这道题已经做过了")
                            return@setOnItemClickListener
                        }
                        mAdapter.getItemData(position).isChecked = !(mAdapter.getItemData(position).isChecked)
                        mAdapter.notifyDataSetChanged()

                    }

                }
                // A stored answer is converted to letters, written into the shared list at this
                // index, and the explanation footer is shown at once.
                if (!exerciseBean?.userStandardAnswer.isNullOrEmpty()) {
                    viewModel.list.apply {
                        value = value.apply {
                            this!![pos!!].select = switchAnswer2ABCD(exerciseBean?.userStandardAnswer)
                        }
                    }
                    onlineExerciseAnswerFootView.visibility = View.VISIBLE
                }
                lifecycle.addObserver(onlineExerciseAnswerFootView)
            }


            // optionJson must be a JSON array of strings. Each entry becomes an option lettered by
            // its position, with the <br>, <p> and </p> tags removed. Positions past 4 get a null
            // id, because the SparseArray has no entry for them. Any parse exception is printed
            // and the adapter keeps no options.
            try {
                val list1 = GsonUtils.fromJson<ArrayList<String>>(
                    exerciseBean?.optionJson,
                    object : TypeToken<ArrayList<String>>() {}.getType()
                ).mapIndexed { index, s ->
                    AnswerBean().apply {
                        id = switchIndex2ABCD(index)
                        title = s.replace(Regex("<br>|<p>|</p>"), "")
                        // Converts the whole standard answer for every row, so "[0],[2]" becomes
                        // "A,C" on each option.
                        right = switchAnswer2ABCD(exerciseBean?.standardAnswer)
                        select = if (exerciseBean?.userStandardAnswer.isNullOrEmpty()) ""
                        else switchAnswer2ABCD(exerciseBean?.userStandardAnswer)
                        isSignleSelect = exerciseBean?.questionType == 0
                        // Only the options of the stored answer count as chosen.
                        isChecked = select?.split(",")?.contains(id) == true
                        isFinish = !exerciseBean?.userStandardAnswer.isNullOrEmpty()
                    }.apply {
                        // Rebuilds statuses for an already answered question. Single choice marks
                        // the right option "0" and a wrongly chosen one "1". Multiple choice
                        // follows the confirm button's rule.
                        if (isFinish) {
                            if (isSignleSelect) {
                                if (id == right) {
                                    status = "0"
                                } else {
                                    if (id == select) {
                                        status = "1"
                                    } else {
                                        status = null
                                    }
                                }
                            } else {
                                val split = select?.split(",")
                                status = null
                                if (right?.contains(id.toString()) == true) {
                                    status = "2"
                                }
                                split?.forEach {
                                    if (it == id) {
                                        status = if (right?.contains(it) == true) {
                                            "0"
                                        } else {
                                            "1"
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
                mAdapter.setNewData(list1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // With no question the fragment shows a short toast and an empty list instead of
            // options.
            if (exerciseBean == null) {
                toast("空")
                mAdapter.finishRefreshLoadMore(emptyList())
            }


        }

        private var exerciseBean: ExerciseBean? = null

        override fun inflaterLayout() = R.layout.view_recyclerview

        companion object {
            /**
             * Covers option positions 0 through 4 only.
             */
            private val ABCDArr = lazy {
                val array = SparseArray<String>()
                array.append(0, "A")
                array.append(1, "B")
                array.append(2, "C")
                array.append(3, "D")
                array.append(4, "E")
                array
            }

            /**
             * Stores the page index under the key "type", which pos reads back.
             */
            fun getInstance(position: Int): OnlineExerciseFragment {
                return OnlineExerciseFragment().apply {
                    arguments = Bundle().apply {
                        putInt("type", position)
                    }
                }
            }

            private fun switchIndex2ABCD(position: Int): String? {
                return ABCDArr.value.get(position)
            }

            /**
             * Turns letters into index tokens, so "A,C" becomes "[0],[2]". Unknown letters become
             * empty items but keep their commas, so "A,Z" becomes "[0],". A null input becomes "".
             */
            fun switchABCD2Answer(str: String?): String {
                return str?.split(",")
                    ?.map {
                        when (it) {
                            "A" -> {
                                "[0]"
                            }
                            "B" -> {
                                "[1]"
                            }
                            "C" -> {
                                "[2]"
                            }
                            "D" -> {
                                "[3]"
                            }
                            "E" -> {
                                "[4]"
                            }
                            else -> {
                                ""
                            }
                        }
                    }?.joinToString(",") ?: ""
            }

            /**
             * The inverse of switchABCD2Answer, so "[1],[3]" becomes "B,D". Unknown tokens become
             * empty items, and a null input becomes "".
             */
            fun switchAnswer2ABCD(str: String?): String {
                return str?.split(",")
                    ?.map {
                        when (it) {
                            "[0]" -> {
                                "A"
                            }
                            "[1]" -> {
                                "B"
                            }
                            "[2]" -> {
                                "C"
                            }
                            "[3]" -> {
                                "D"
                            }
                            "[4]" -> {
                                "E"
                            }
                            else -> {
                                ""
                            }
                        }
                    }?.joinToString(",") ?: ""
            }
        }

        // status: "0" chosen and right, "1" chosen and wrong, "2" right but not chosen
        class AnswerBean(
            var id: String? = null,
            var title: String? = null,
            var right: String? = null,
            var select: String? = null,
            var isSignleSelect: Boolean = true,
            var isChecked: Boolean = false,
            var isFinish: Boolean = false,
            var status: String? = null
        ) {
            /**
             * Lists every field, which makes grading state readable in logs.
             */
            override fun toString(): String {
                return "AnswerBean(id=$id, title=$title, right=$right, select=$select, isSignleSelect=$isSignleSelect, isChecked=$isChecked, isFinish=$isFinish, status=$status)"
            }
        }

    }

    /**
     * type and id default to null. With no type, initData picks its request by questionType alone.
     */
    companion object {
        fun startAction(
            context: Context,
            jobId: String?,
            questionType: String?,
            type: String? = null,
            id: String? = null
        ) {
            Intent(context, OnlineExerciseActivity::class.java).putExtras(
                "jobId" to jobId,
                "questionType" to questionType,
                "type" to type,
                "id" to id
            ).also { context.startActivity(it) }
        }
    }

}
