/*
 * Shows a paged list of notes for the item held in the activity-scoped MusicDetailsViewModel, and
 * lets the user add notes and delete their own. initView wires the list's refresh and load-more
 * listeners to getList, which sends the shared pageNum and hands the returned records to
 * finishRefreshLoadMore. It then calls setRefreshing(true) to start loading. Adding a note from
 * the bottom popup, or confirming a delete in MainHolder, ends with the same setRefreshing(true)
 * call once the request returns. Rows are split between two holders: one for the signed-in user's
 * own notes and one for everyone else's.
 */
package com.dortavo.zhongzhiedu.ui.music

import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.android.peiwan.baseview.BaseFragment
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Record
import com.dortavo.zhongzhiedu.model.viewmodel.MusicDetailsViewModel
import com.dortavo.zhongzhiedu.utils.finishError
import com.dortavo.zhongzhiedu.utils.finishRefreshLoadMore
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.checkEmpty
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.utils.text
import com.mirivo.okhttplib.utils.toast
import com.mirivo.okhttplib.view.roundview.RoundTextView
import me.jingbin.library.ByRecyclerView
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder

class NoteFragment : BaseFragment() {

    companion object {
        fun getInstance() = NoteFragment()
        /**
         * View types returned by getItemViewType and switched on in onCreateViewHolder.
         */
        const val MAIN_COMMEND = 0
        const val CHILD_COMMEND = 1
    }

    /**
     * Scoped to the activity, so this fragment reads the same data as its host; data.value?.id
     * names the item whose notes are listed and added.
     */
    private val viewModel: MusicDetailsViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MusicDetailsViewModel::class.java)
    }

    /**
     * Chooses a holder per row by whether the row's note belongs to the current user.
     */
    private val mAdapter: BaseByRecyclerViewAdapter<Record, BaseByViewHolder<Record>> by lazy {
        object : BaseByRecyclerViewAdapter<Record, BaseByViewHolder<Record>>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<Record> {
                return when (viewType) {
                    MAIN_COMMEND -> {
                        MainHolder(parent, R.layout.item_note)
                    }
                    CHILD_COMMEND -> {
                        ChildHolder(parent, R.layout.item_note_child)
                    }
                    else -> {
                        // Any other view type falls back to the child layout, so every row gets a
                        // holder.
                        ChildHolder(parent, R.layout.item_note_child)
                    }
                }
            }

            /**
             * With no user info, every row is CHILD_COMMEND. Example: a note with userId 7 seen by
             * a user with id 7 gives MAIN_COMMEND, so that row gets MainHolder and its delete
             * control.
             */
            override fun getItemViewType(position: Int): Int {

                val userInfo = getUserInfo()
                val isOwnNote = if (null != userInfo) {
                    val nId = getData()[position].userId
                    val uId = userInfo.id
                    nId == uId
                } else {
                    false
                }
                // own notes use the main layout (0), others the child layout (1)
                return if (isOwnNote) MAIN_COMMEND else CHILD_COMMEND
            }
        }
    }

    /**
     * 1-based page index shared by the refresh listener, the load-more listener and getList's
     * error branch.
     */
    private var pageNum = 1

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView)?.apply {
            adapter = mAdapter
            addHeaderView(ViewStub(requireContext()))
            addItemDecoration(Mirivo. getItemDecoration(0, R.dimen.dp_5))
            setOnRefreshListener {
                pageNum = 1
                getList()
            }
            setOnLoadMoreListener {
                // Advanced before the request, so getList fetches the next page; the error branch
                // in getList undoes this step.
                pageNum++
                getList()
            }
            setRefreshing(true)
        }
    }

    private fun getList() {
        rxScope({
            // The request reads pageNum when it runs, so it always uses the value the listener
            // just set.
            val data = Api.requestNoteList((viewModel.data.value?.id).toString(), pageNum)
            // pageNum goes along so the helper can tell a first page from a later one.
            finishRefreshLoadMore(mAdapter, data.records, pageNum)
        }) {
            // A failed load-more steps back, so the next one asks for that page again.
            if (pageNum > 1) pageNum--
            finishError(mAdapter)
        }
    }

    override fun initListener() {
        super.initListener()
        // Captured by the click lambda, so it persists across clicks. Because it starts at 0, the
        // first click always passes the one-second check.
        var lastClick = 0L
        requireView().findViewById<RoundTextView>(R.id.textView79).setOnClickListener {
            // ignore clicks within a second of the previous one
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (interval < 1000L) return@setOnClickListener
            // Back press and outside taps are turned off, so only the cancel and confirm buttons
            // close the popup.
            XPopup.Builder(requireActivity())
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(object : BottomPopupView(requireActivity()) {
                    override fun onCreate() {
                        super.onCreate()
                        val editText = findViewById<EditText>(com.lxj.xpopupext.R.id.et_input)
                        // Each button keeps its own throttle timestamp, and both reset whenever
                        // the popup's onCreate runs.
                        var cancelLastClick = 0L
                        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                            val cancelInterval = System.currentTimeMillis() - cancelLastClick
                            cancelLastClick = System.currentTimeMillis()
                            if (cancelInterval < 1000L) return@setOnClickListener
                            dismiss()
                        }
                        var confirmLastClick = 0L
                        findViewById<TextView>(com.lxj.xpopupext.R.id.tv_confirm).setOnClickListener {
                            val confirmInterval = System.currentTimeMillis() - confirmLastClick
                            confirmLastClick = System.currentTimeMillis()
                            if (confirmInterval < 1000L) return@setOnClickListener
                            // The request is sent only when checkEmpty returns non-null for the
                            // input.
                            if (editText.checkEmpty("请输入笔记") != null) {
                                // Dismissing and reloading sit after the suspend call in the same
                                // block, so they run only if the add request does not throw. The
                                // loading indicator is shown while it runs.
                                rxScope({
                                    Api.requestNoteAdd((viewModel.data.value?.id).toString(), editText.text())
                                    toast("新增笔记成功")
                                    dismiss()
                                    requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView).setRefreshing(true)
                                }, isShowLoading = true)
                            }
                        }
                    }

                    // Layout the popup inflates; et_input, tv_cancel and tv_confirm are looked up
                    // in it.
                    override fun getImplLayoutId(): Int = R.layout._xpopup_center_impl_confirm1
                }).show()
        }
    }

    override fun inflaterLayout(): Int = R.layout.fragment_note

    /**
     * 主评论
     */
    inner class MainHolder(viewGroup: ViewGroup, layoutId: Int) : BaseByViewHolder<Record>(viewGroup, layoutId) {

        /**
         * Binds one of the user's own notes: content, creation time, and a delete control behind a
         * confirm dialog.
         */
        override fun onBaseBindView(holder: BaseByViewHolder<Record>, bean: Record, position: Int) {
            holder.getView<TextView>(R.id.textView60).text = bean.content
            holder.getView<TextView>(R.id.textView59).text = bean.createTime
            // Re-created on every bind, so the one-second throttle starts over each time a row is
            // rebound.
            var lastClick = 0L
            holder.getView<TextView>(R.id.textView58).setOnClickListener {
                // ignore clicks within a second of the previous one
                val interval = System.currentTimeMillis() - lastClick
                lastClick = System.currentTimeMillis()
                if (interval < 1000L) return@setOnClickListener
                XPopup.Builder(requireActivity()).asConfirm("提示", "是否确认删除?", object : OnConfirmListener {
                    override fun onConfirm() {
                        rxScope({
                            // The record is read from the adapter's data at the position captured
                            // at bind time, not from bean.
                            Api.requestNoteDel(mAdapter.getData()[position].id.toString())
                            toast("删除成功")
                            // After a successful delete, the list reloads through the same call
                            // used after adding a note.
                            requireView().findViewById<ByRecyclerView>(R.id.byRecyclerView).setRefreshing(true)
                        })
                    }
                }).show()
            }
        }
    }

    /**
     * 子评论
     */
    inner class ChildHolder(viewGroup: ViewGroup, layoutId: Int) : BaseByViewHolder<Record>(viewGroup, layoutId) {

        /**
         * Binds another user's note: avatar loaded through glide, nickname, content and time, with
         * no delete control.
         */
        override fun onBaseBindView(holder: BaseByViewHolder<Record>, bean: Record, position: Int) {
            holder.getView<ImageView>(R.id.textView61).glide(bean.avatarUrl)
            holder.setText(R.id.textView70, bean.nickName)
            holder.setText(R.id.textView77, bean.content)
            holder.setText(R.id.textView78, bean.createTime)
        }
    }
}
