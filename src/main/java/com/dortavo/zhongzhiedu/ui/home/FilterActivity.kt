/*
 * Shows a two-column course list that can be searched and filtered. The launch extras playType,
 * type and name are read lazily, and initData uses them to pick the first query and the filter
 * header to highlight. After that, the three header popups, the search button and the keyboard
 * search action each call getData with a single criterion. getData runs Api.requestList inside
 * rxScope and passes the rows, or the failure, to the one shared adapter. Before a new choice is
 * highlighted, initFilter puts all three headers back to their default grey labels, so only the
 * latest filter looks active.
 */
package com.dortavo.zhongzhiedu.ui.home

import android.content.Context
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.ui.music.MusicDetailsActivity
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.dortavo.zhongzhiedu.weiget.dialog.FilterDialog
import com.dortavo.zhongzhiedu.weiget.dialog.FilterDialog1
import com.dortavo.zhongzhiedu.weiget.dialog.FilterDialog2
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.checkEmpty
import com.mirivo.okhttplib.utils.text
import com.mirivo.okhttplib.utils.toast
import com.mirivo.okhttplib.view.EditTextWithClear
import com.wuyr.activitymessenger.get
import com.wuyr.activitymessenger.putExtras

import com.blankj.utilcode.util.KeyboardUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

import me.jingbin.library.ByRecyclerView
import me.jingbin.library.decoration.GridSpaceItemDecoration

class FilterActivity : BaseActivity() {

    /**
     * Read from the launch intent with a default of 0; in initData, values 1 to 3 pick the
     * 点播/直播/随身听 label and any other nonzero value gives an empty label.
     */
    private val playType by lazy { intent.get("playType", 0) }

    private val type by lazy { intent.get("type", 0) }

    private val name by lazy { intent.get("name", "") }

    /**
     * Passed to requestList and finishRefreshLoadMore but never reassigned in this class, so every
     * request asks for page 1.
     */
    private var pageNum = 1

    /**
     * One adapter instance receives the results of every request and backs the recycler view, so
     * each new query replaces what the list shows.
     */
    private val mAdapter by lazy { TwoFragment.CommonAdapter() }

    /**
     * Undoes the highlight of whichever header was chosen before; the popup callbacks call it
     * first and then colour only the header just picked.
     */
    fun initFilter() {
        findViewById<TextView>(R.id.tv_smart).text = "智能筛选"
        findViewById<TextView>(R.id.tv_sex).text = "课程"
        findViewById<TextView>(R.id.tv_filter).text = "关键词"
        findViewById<TextView>(R.id.tv_smart).setTextColor(Mirivo.getColor(R.color.m666666))
        findViewById<TextView>(R.id.tv_sex).setTextColor(Mirivo.getColor(R.color.m666666))
        findViewById<TextView>(R.id.tv_filter).setTextColor(Mirivo.getColor(R.color.m666666))
        findViewById<ImageView>(R.id.iv_smart).setColorFilter(Mirivo.getColor(R.color.m666666))
        findViewById<ImageView>(R.id.iv_sex).setColorFilter(Mirivo.getColor(R.color.m666666))
        findViewById<ImageView>(R.id.iv_filter).setColorFilter(Mirivo.getColor(R.color.m666666))
    }

    override fun initListener() {
        super.initListener()

        // Each listener ignores clicks that come within 1s of the previous one
        var smartLastClick = 0L
        // The interval is measured before the timestamp is updated, and ignored clicks still
        // update it: taps at 0, 600 and 1500 ms give intervals of 600 and 900, so only the first
        // tap opens the popup.
        findViewById<LinearLayout>(R.id.ll_smart).setOnClickListener {
            val interval = System.currentTimeMillis() - smartLastClick
            smartLastClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            // 智能筛选
            findViewById<ImageView>(R.id.iv_smart).animate().rotation(180F).start()
            XPopup.Builder(this@FilterActivity)
                    .setPopupCallback(object : SimpleCallback() {

                        override fun beforeDismiss(popupView: BasePopupView) {
                            super.beforeDismiss(popupView)
                            findViewById<ImageView>(R.id.iv_smart).animate().rotation(0F).start()
                        }
                    })
                    .atView(findViewById<LinearLayout>(R.id.ll_smart))
                    .asCustom(FilterDialog(this@FilterActivity, findViewById<TextView>(R.id.tv_smart).text()) { text, position ->
                        if (findViewById<TextView>(R.id.tv_smart).text() != text) {
                            // Only a label different from the current one triggers a query. The
                            // dialog position is sent as type while name and playType fall back to
                            // their defaults, so choosing here drops any earlier keyword or play
                            // filter.
                            initFilter()
                            getData(type = position)
                            findViewById<TextView>(R.id.tv_smart).text = text
                            findViewById<TextView>(R.id.tv_smart).setTextColor(Mirivo.getColor(R.color.colorAccent))
                            findViewById<ImageView>(R.id.iv_smart).setColorFilter(Mirivo.getColor(R.color.colorAccent))
                        }
                    })
                    .show()
        }
        var sexLastClick = 0L
        findViewById<LinearLayout>(R.id.ll_sex).setOnClickListener {
            val interval = System.currentTimeMillis() - sexLastClick
            sexLastClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            // 点播，直播，随身听
            findViewById<ImageView>(R.id.iv_sex).animate().rotation(180F).start()
            XPopup.Builder(this@FilterActivity)
                    .setPopupCallback(object : SimpleCallback() {

                        override fun beforeDismiss(popupView: BasePopupView) {
                            super.beforeDismiss(popupView)
                            findViewById<ImageView>(R.id.iv_sex).animate().rotation(0F).start()
                        }
                    })
                    .atView(findViewById<LinearLayout>(R.id.ll_smart))
                    .asCustom(FilterDialog1(this@FilterActivity, findViewById<TextView>(R.id.tv_sex).text()) { text, position ->
                        if (findViewById<TextView>(R.id.tv_sex).text() != text) {
                            initFilter()
                            // Same pattern as the smart filter, but the position is sent as
                            // playType and type goes back to 0.
                            getData(playType = position)
                            findViewById<TextView>(R.id.tv_sex).text = text
                            findViewById<TextView>(R.id.tv_sex).setTextColor(
                                    Mirivo.getColor(R.color.colorAccent)
                            )
                            findViewById<ImageView>(R.id.iv_sex).setColorFilter(
                                    Mirivo.getColor(R.color.colorAccent)
                            )
                        }
                    })
                    .show()
        }

        // Lets onCreated reach the FilterDialog2 instance: .also stores it before show(), so it is
        // set by the time the popup is created.
        var mDialog: FilterDialog2? = null

        var filterLastClick = 0L
        findViewById<LinearLayout>(R.id.ll_filter).setOnClickListener {
            val interval = System.currentTimeMillis() - filterLastClick
            filterLastClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            findViewById<ImageView>(R.id.iv_filter).animate().rotation(180F).start()
            // The search history is requested first, and the popup is built only after that
            // request returns inside rxScope.
            rxScope({
                // 关键词
                val list = Api.requestHistorySearch()
                XPopup.Builder(this@FilterActivity)
                        .setPopupCallback(object : SimpleCallback() {

                            override fun beforeDismiss(popupView: BasePopupView) {
                                super.beforeDismiss(popupView)
                                findViewById<ImageView>(R.id.iv_filter).animate().rotation(0F).start()
                            }

                            override fun onCreated(popupView: BasePopupView) {
                                super.onCreated(popupView)
                                // Each history entry must have a non-null search value, because
                                // the !! throws on the first null.
                                mDialog?.initGroupButton(list.list.map { it.search!! })
                            }
                        })
                        .atView(findViewById<LinearLayout>(R.id.ll_smart))
                        .asCustom(FilterDialog2(this@FilterActivity, findViewById<TextView>(R.id.tv_filter).text()) { text, _ ->
                            if (findViewById<TextView>(R.id.tv_filter).text() != text) {
                                initFilter()
                                // The dialog must hand back non-null text here; the text is sent
                                // as name, with type and playType at 0.
                                getData(name = text!!)
                                findViewById<TextView>(R.id.tv_filter).text = text
                                findViewById<TextView>(R.id.tv_filter).setTextColor(
                                        Mirivo.getColor(R.color.colorAccent)
                                )
                                findViewById<ImageView>(R.id.iv_filter).setColorFilter(
                                        Mirivo.getColor(R.color.colorAccent)
                                )
                            }
                        }.also { mDialog = it })
                        .show()
            })
        }

        var backLastClick = 0L
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            val interval = System.currentTimeMillis() - backLastClick
            backLastClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            finish()
        }

        var searchLastClick = 0L
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            val interval = System.currentTimeMillis() - searchLastClick
            searchLastClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            KeyboardUtils.hideSoftInput(this@FilterActivity)
            // checkEmpty is used only as a null test, and the query reads the field's text again.
            val search = findViewById<EditTextWithClear>(R.id.et_input)
                    .checkEmpty("请输入搜索内容")
            if (search != null) {
                getData(name = findViewById<EditTextWithClear>(R.id.et_input).text())
            }
        }
        // 回车搜索
        findViewById<EditTextWithClear>(R.id.et_input).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // An empty field gives a toast and no request; a non-empty one queries by name
                // alone.
                if (findViewById<EditTextWithClear>(R.id.et_input).text().isEmpty()) {
                    "请输入搜索内容".toast()
                } else {
                    getData(name = findViewById<EditTextWithClear>(R.id.et_input).text())
                }
            }
            // Returning true marks every editor action as handled, not only IME_ACTION_SEARCH.
            true
        }
    }

    /**
     * Every caller sets at most one of the three criteria, and the rest take these defaults. On
     * success the rows go to finishRefreshLoadMore with the current page; on failure the error
     * lambda calls finishError.
     */
    private fun getData(type: Int = 0, name: String = "", playType: Int = 0) {
        rxScope({
            val list = Api.requestList(pageNum, type, playType, 0, 0, 0, name)
            mAdapter.finishRefreshLoadMore(list.list, pageNum)
        }, true, {
            mAdapter.finishError()
        })
    }

    /**
     * The three blocks run in order and can each send a request. With name "abc" and type 0, only
     * the first runs. With type 2 and playType 1, only the second runs: 推荐课程 is shown and playType
     * is ignored. With both name and type 3, two separate requests go out.
     */
    override fun initData() {
        super.initData()
        if (!name.isNullOrEmpty()) {
            findViewById<EditTextWithClear>(R.id.et_input).setText(name)
            getData(name = name!!)
        }
        // Any nonzero type queries with that type; values outside 1 to 4 still query but leave the
        // label empty.
        if (type == null || type != 0) {
            findViewById<TextView>(R.id.tv_smart).text = when (type) {
                1 -> "精品课程"
                2 -> "推荐课程"
                3 -> "专项课程"
                4 -> "免费课程"
                else -> ""
            }
            findViewById<TextView>(R.id.tv_smart).setTextColor(Mirivo.getColor(R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_smart).setColorFilter(Mirivo.getColor(R.color.colorAccent))
            getData(type ?: 0)
        }
        // Without a name, with both type and playType at 0, the list falls back to 精品课程, which
        // is type 1 in the table above.
        if (type == 0 && name.isNullOrEmpty()) {
            // A nonzero playType skips the fallback and instead labels and queries the play
            // filter.
            if (playType != null && playType == 0) {
                findViewById<TextView>(R.id.tv_smart).text = "精品课程"
                findViewById<TextView>(R.id.tv_smart).setTextColor(Mirivo.getColor(R.color.colorAccent))
                findViewById<ImageView>(R.id.iv_smart).setColorFilter(Mirivo.getColor(R.color.colorAccent))
                getData(1)
            } else {
                findViewById<TextView>(R.id.tv_sex).text = when (playType) {
                    1 -> "点播"
                    2 -> "直播"
                    3 -> "随身听"
                    else -> ""
                }
                findViewById<TextView>(R.id.tv_sex).setTextColor(Mirivo.getColor(R.color.colorAccent))
                findViewById<ImageView>(R.id.iv_sex).setColorFilter(Mirivo.getColor(R.color.colorAccent))
                getData(playType = playType!!)
            }
        }

        // The safe call skips the list setup if the layout has no byRecyclerView.
        findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {
            layoutManager = GridLayoutManager(this@FilterActivity, 2)
            setBackgroundColor(Mirivo.getColor(R.color.app_background))
            addItemDecoration(
                    GridSpaceItemDecoration(Mirivo.getDimension(R.dimen.dp_15).toInt()).setNoShowSpace(0, 0)
            )
            adapter = mAdapter
            // Opens MusicDetailsActivity with the adapter item at the tapped position.
            setOnItemClickListener { _, position ->
                MusicDetailsActivity.startAction(this@FilterActivity, mAdapter.getItemData(position))
            }
        }
    }

    /**
     * The layout that every findViewById in this class looks up.
     */
    override fun inflaterLayout(): Int? = R.layout.activity_filter

    companion object {

        /**
         * All three extras are always written, with defaults 0, "" and 0, so the defaults in the
         * lazy reads matter only for intents built elsewhere; the defaults here make every
         * argument after context optional.
         */
        fun startAction(
                context: Context,
                playType: Int = 0,
                name: String = "",
                type: Int = 0,
        ) {
            context.startActivity(
                    Intent(context, FilterActivity::class.java)
                            .putExtras("playType" to playType, "type" to type, "name" to name)
            )
        }
    }
}
