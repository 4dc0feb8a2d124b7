/*
 * A bottom-sheet answer sheet for an exercise session: a grid of numbered cells, each coloured by
 * whether its question is unanswered, right or wrong, plus a submit button. init fills the grid
 * and the right/wrong totals, and setBottomSheetStatu must run once the view sits in its
 * CoordinatorLayout to attach the sheet behaviour, the mask and the current-question label. Grid
 * taps and submission both work through the activity-scoped ExerciseViewModel. Submission reads
 * the view model, posts to one of three endpoints chosen by questionType, opens the result screen
 * and finishes the activity.
 */
package com.dortavo.zhongzhiedu.weiget.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.ScreenUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.AnswerBean
import com.dortavo.zhongzhiedu.model.bean.ExerciseBean
import com.dortavo.zhongzhiedu.model.bean.SubmitAnswerVo
import com.dortavo.zhongzhiedu.model.viewmodel.ExerciseViewModel
import com.dortavo.zhongzhiedu.ui.exercise.OnlineExerciseActivity
import com.dortavo.zhongzhiedu.ui.exercise.OnlineExerciseResultActivity
import com.dortavo.zhongzhiedu.weiget.NumView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.text

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter
import me.jingbin.library.decoration.GridSpaceItemDecoration

class ExerciseDialog(context: Context, attributeSet: AttributeSet) :
    BaseView(context, attributeSet) {

    /**
     * The mask is hidden only when the sheet is collapsed and shown in every other state; its
     * alpha follows slideOffset, so a sheet dragged halfway open gives a mask at alpha 0.5.
     */
    private val callBack = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                maskView?.visibility = View.GONE
            } else {
                maskView?.visibility = View.VISIBLE
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            maskView?.alpha = slideOffset
        }
    }
    /**
     * Scoped to the host activity, so pageCurrent, list and the other values are the instances any
     * activity-scoped lookup of ExerciseViewModel also gets.
     */
    private val viewModel: ExerciseViewModel by lazy {
        ViewModelProvider(mActivity).get(ExerciseViewModel::class.java)
    }
    private var maskView: View? = null

    override fun inflaterLayout(): Int? = R.layout.dialog_exercise

    override fun initView(view: View?) {
        super.initView(view)
        findViewById<LinearLayout>(R.id.ll).run {
            layoutParams = findViewById<LinearLayout>(R.id.ll).layoutParams.apply {
                // Multiplies before dividing in integer maths, so a 2400 px screen gives a 1800 px
                // sheet.
                height = ScreenUtils.getScreenHeight() * 3 / 4
            }
        }

        findViewById<ByRecyclerView>(R.id.bottomRecyclerView).run {
            mAdapter = object : BaseRecyclerAdapter<ExerciseBean>(R.layout.item_num) {
                override fun bindView(
                    holder: BaseByViewHolder<ExerciseBean>,
                    bean: ExerciseBean,
                    position: Int
                ) {
                    holder.getView<NumView>(R.id.numView).run {
                        // Cells are labelled 1-based while the adapter position stays 0-based.
                        text = "${position + 1}"
                        bean.select.apply {
                            // An empty or null selection shows the cell as normal, and any
                            // selection is marked right or wrong by isRight.
                            when {
                                isNullOrEmpty() -> setNormal(true)
                                bean.isRight() -> setRight(true)
                                else -> setError(true)
                            }
                        }
                    }
                }
            }
            adapter = mAdapter
            addItemDecoration(
                GridSpaceItemDecoration(Mirivo.getDimension(R.dimen.dp_15).toInt()).setNoShowSpace(
                    0,
                    0
                )
            )
            // Writes the 0-based position, which the pageCurrent observer turns back into the
            // 1-based tv_menu label; collapsing does nothing until setBottomSheetStatu has created
            // the behaviour.
            setOnItemClickListener { _, position ->
                viewModel.pageCurrent.value = position
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.tv_emit).run {
            var lastClick = 0L
            setOnClickListener {
                // ignore clicks within a second of the previous one
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000L) return@setOnClickListener
                // Expects viewModel.list to hold a value; if any question has no selection,
                // submission waits for the user to confirm.
                if (viewModel.list.value?.any { it.select.isNullOrEmpty() }!!) {
                    XPopup.Builder(mActivity)
                        .asConfirm("", "题目还没有做完，确认提交吗?", object : OnConfirmListener {
                            override fun onConfirm() {
                                emit()
                            }
                        })
                        .show()
                    return@setOnClickListener
                }
                emit()
            }
        }
    }

    private fun emit() {
        rxScope({
            val answerBean = AnswerBean()
            answerBean.courseQuestionSectionId = viewModel.id.value
            answerBean.duration = viewModel.time.value ?: "0"
            answerBean.boolErrorQuestion = viewModel.boolErrorQuestion.value
            // tv_menu shows pageCurrent + 1, so a label of "3" gives indexId 2; the text must be
            // numeric or toInt throws.
            answerBean.indexId = text(findViewById<TextView>(R.id.tv_menu)).toInt() - 1
            answerBean.questionType = viewModel.questionType.value
            answerBean.jobId = viewModel.jobId.value
            answerBean.submitAnswerVos = viewModel.list.value?.map {
                // Unanswered questions are sent with switchABCD2Answer applied to an empty string.
                SubmitAnswerVo(
                    it.id,
                    OnlineExerciseActivity.OnlineExerciseFragment.switchABCD2Answer(it.select ?: "")
                )
            }
            // Only types "0".."5" are submitted. A null or any other type returns before a
            // request is made, so the activity stays open.
            val result = when (viewModel.questionType.value ?: return@rxScope) {
                "0" -> {
                    Api.requestSubmit(answerBean)
                }
                "1" -> Api.requestOnlineSubmit(answerBean)
                "2", "3", "4", "5" -> {
                    Api.requestEveryDateSubmit(answerBean)
                }
                else -> return@rxScope
            }
            // jobId is copied onto the returned result before it is handed to the result screen,
            // and finishing the activity keeps back navigation from returning to the exercise.
            result.jobId = viewModel.jobId.value
            OnlineExerciseResultActivity.startAction(mContext, result)
            mActivity.finish()
        }, true)
    }

    fun setBottomSheetStatu() {
        // The view must already be a direct child of a CoordinatorLayout, otherwise the cast
        // throws; the mask is looked up among the parent's views.
        maskView = ((parent) as CoordinatorLayout).findViewById(R.id.maskView)
        bottomSheetBehavior = BottomSheetBehavior.from(this)

        // The title bar toggles the sheet: from expanded it collapses, and from any other state it
        // expands.
        findViewById<LinearLayout>(R.id.ll_title).setOnClickListener {
            if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED)
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            else {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        maskView?.run {
            var lastClick = 0L
            setOnClickListener {
                // ignore clicks within a second of the previous one
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000L) return@setOnClickListener
                // A mask tap only collapses an expanded sheet, and it is ignored in any other
                // state.
                if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        }
        bottomSheetBehavior?.addBottomSheetCallback(callBack)
        // The observer follows the activity lifecycle and keeps tv_menu in step with every page
        // change, including ones from the grid.
        viewModel.pageCurrent.observe(mActivity) {
            findViewById<TextView>(R.id.tv_menu).text = (it + 1).toString()
        }
    }

    /**
     * Set in initView and read again by init when the list arrives.
     */
    private var mAdapter: BaseRecyclerAdapter<ExerciseBean>? = null
    /**
     * Stays null until setBottomSheetStatu, so earlier safe calls on it do nothing.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<ExerciseDialog>? = null
    fun init(list: MutableList<ExerciseBean>) {
        // Shown beside tv_menu, so the header reads like "3/10".
        findViewById<TextView>(R.id.tv_total).text = "/${list.size}"
        var right = 0
        var error = 0
        // select is filled from userStandardAnswer first, so the right/error totals count the
        // stored answers the grid shows.
        list.forEach {
            if (it.userStandardAnswer.isNullOrEmpty().not()) {
                it.select = OnlineExerciseActivity.OnlineExerciseFragment.switchAnswer2ABCD(it.userStandardAnswer)
            }
        }
        // Items without a selection count toward neither total.
        list.forEach {
            if (it.select.isNullOrEmpty()) return@forEach
            if (it.isRight()) {
                right++
            } else {
                error++
            }
        }
        // textView42 shows the right count and textView43 the wrong count.
        findViewById<TextView>(R.id.textView42).text = "$right"
        findViewById<TextView>(R.id.textView43).text = "$error"
        mAdapter?.setNewData(list)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the callback so the behaviour stops updating the mask after this view is
        // destroyed.
        bottomSheetBehavior?.removeBottomSheetCallback(callBack)
    }
}
