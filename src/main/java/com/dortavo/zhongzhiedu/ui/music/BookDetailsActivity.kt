/*
 * Shows one book, passed as a Commodity in the Intent extra "type". The top area shows its cover,
 * name, formatted creation time and coin price. Below is a one-tab ViewPager whose only page,
 * BookDetailsFragment, fetches the book's content by id and lists its introduction and attachment
 * images. The buy button, limited to one click a second, opens ConfirmBookOrderActivity with the
 * same Commodity. Every view and the buy action read that one extra through the lazily read bean.
 */
package com.dortavo.zhongzhiedu.ui.music

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import com.android.peiwan.baseview.BaseFragment
import com.android.peiwan.baseview.BaseTitleActivity
import com.blankj.utilcode.util.TimeUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Commodity
import com.dortavo.zhongzhiedu.ui.mine.ConfirmBookOrderActivity
import com.dortavo.zhongzhiedu.utils.switchTime2Date
import com.flyco.tablayout.SlidingTabLayout
import com.mirivo.okhttplib.adapter.MyFragmentPagerAdapter
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.wuyr.activitymessenger.get
import com.wuyr.activitymessenger.putExtras

class BookDetailsActivity : BaseTitleActivity() {

    companion object {
        /**
         * The Commodity, which may be null, is stored under "type", the key bean reads back.
         */
        fun startAction(
            context: Context,
            commodity: Commodity?
        ) {
            context.startActivity(
                Intent(
                    context,
                    BookDetailsActivity::class.java
                ).putExtras("type" to commodity)
            )
        }
    }

    /**
     * Read from the intent on first use; null if the extra is missing.
     */
    private val bean: Commodity? by lazy {
        intent.get<Commodity?>("type")
    }

    override fun inflaterLayout(): Int = R.layout.activity_book_details

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<AppCompatImageView>(R.id.ic_pic).glide(bean?.fileUrl)
        findViewById<TextView>(R.id.tv_title).text = bean?.name
        // createTime is turned into a Date by switchTime2Date, then formatted with TimeUtils'
        // default pattern.
        findViewById<TextView>(R.id.tv_time).text = TimeUtils.date2String(switchTime2Date(bean?.createTime))
        // With a null bean, the string template puts the text "null" before the suffix.
        findViewById<TextView>(R.id.tv_price).text = "${bean?.coinPrice}积分"
        findViewById<SlidingTabLayout>(R.id.tabLayout).setTabSpaceEqual(false)
        // The dp_30 dimension is converted to pixels and truncated by toInt to give the left
        // padding.
        findViewById<SlidingTabLayout>(R.id.tabLayout).setPadding(Mirivo.getDimension(R.dimen.dp_30).toInt(), 0, 0, 0)
        // The fragment list and title list are paired by position, giving a single page with a
        // single tab.
        findViewById<ViewPager>(R.id.vp).adapter = MyFragmentPagerAdapter(
            supportFragmentManager,
            arrayListOf(
                BookDetailsFragment.getInstance(bean?.id.toString())
            ),
            arrayListOf("详情")
        )
        // Comes after the adapter is set, because the tab layout builds its tabs from the pager's
        // adapter.
        findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(findViewById<ViewPager>(R.id.vp))
    }

    class BookDetailsFragment : BaseFragment() {

        companion object {
            // The id goes in the arguments, so a fragment the system recreates keeps it.
            fun getInstance(id: String): BookDetailsFragment =
                BookDetailsFragment().apply { arguments = Bundle().apply { putString("id", id) } }
        }

        /**
         * Read on first use; it throws if the fragment has no arguments or no "id" entry.
         */
        private val mId by lazy { requireArguments().getString("id")!! }

        override fun inflaterLayout(): Int = R.layout.fragment_music_details

        // The book's introduction, then its pictures one under another.
        override fun initData() {
            super.initData()
            rxScope({
                // The views are reached through requireView, so the fragment's view must still
                // exist when the response arrives.
                val bean = Api.requestBookContent(mId)
                requireView().findViewById<TextView>(R.id.tv_introduce).text = bean.introduction
                val content = requireView().findViewById<LinearLayout>(R.id.ll_content)
                // A null attachment list adds nothing. Each call appends one image per attachment
                // after any views already in the layout.
                bean.commodityAttachementVOS?.forEach {
                    content.addView(AppCompatImageView(requireContext()).apply {
                        // The image view's bounds follow the picture's aspect ratio, so each
                        // picture keeps its proportions in the column.
                        adjustViewBounds = true
                        glide(it.fileUrl)
                    })
                }
            })
        }


    }

    override fun setTitle(): String = "书籍"

    override fun initListener() {
        super.initListener()
        // Same one-second throttle as in AppraiseFragment: every click resets lastClick, even an
        // ignored one.
        var lastClick = 0L
        findViewById<TextView>(R.id.tv_buy).setOnClickListener {
            // ignore clicks within 1s of the previous one
            val elapsed = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (elapsed < 1000L) return@setOnClickListener
            // Passes the same Commodity this screen received, null included.
            ConfirmBookOrderActivity.startAction(
                this,
                bean
            )
        }
    }


}
