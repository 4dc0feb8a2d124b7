/*
 * Shows an order-confirmation screen for a course priced in points (积分). It fills the cover,
 * title, lesson count and price views from the extras that startAction puts on the intent. Tapping
 * buy calls a purchase request, opens PaySuccessActivity with the result and closes this screen.
 * For courses of type 6, isGroupBuy switches both the layout and the request between joining an
 * existing group, starting a new group, and buying alone.
 */
package com.dortavo.zhongzhiedu.ui.mine

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.android.peiwan.baseview.BaseTitleActivity
import com.blankj.utilcode.util.SpanUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.bean.CourseContentBean
import com.dortavo.zhongzhiedu.weiget.PriceView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.utils.toast
import com.mirivo.okhttplib.view.roundview.RoundImageView
import com.mirivo.okhttplib.view.roundview.RoundTextView
import com.wuyr.activitymessenger.get
import com.wuyr.activitymessenger.putExtras

class ConfirmOrderActivity : BaseTitleActivity() {
    private val courseContentBean by lazy {
        intent?.getParcelableExtra<CourseContentBean>("courseContentBean")
    }
    private val course by lazy {
        intent?.getParcelableExtra<Course>("course")
    }
    /**
     * Read lazily from the intent, so initData and initListener both see the value passed to
     * startAction, which defaults to 0.
     */
    private val teamId by lazy {
        intent?.get<Int>("teamId")
    }
    override fun setTitle(): String = "确认订单"

    override fun inflaterLayout(): Int? = R.layout.activity_confirm_order
    override fun initData() {
        super.initData()
        courseContentBean?.let {
            findViewById<RoundImageView>(R.id.imageView14).glide(it.coverPath)
            findViewById<TextView>(R.id.textView45).text = it.name
            findViewById<TextView>(R.id.textView46).text = "共${it.classHour}课时"
            // When isKill() is true, seckillGold is shown instead of gold; both price views get
            // the same text.
            findViewById<RoundTextView>(R.id.tv_price).text = "${if (it.isKill()) it.seckillGold else it.gold}积分"
            findViewById<PriceView>(R.id.textView48).text = "${if (it.isKill()) it.seckillGold else it.gold}积分"
        }
        // Runs after the block above, so for type 6 courses it overwrites the prices set there.
        course?.let {
            if (it.type == 6) {
                if (isGroupBuy()) {
                    findViewById<RoundTextView>(R.id.tv_price).text = "${it.groupGold}积分"
                    findViewById<PriceView>(R.id.textView48).text = "${it.groupGold}积分"
                    findViewById<TextView>(R.id.tv_buy).text = "确认参团"
                } else {
                    // Builds a two-line span: the solo price on the first line and the label
                    // "单独购买" below it, in the smaller sp_11 size.
                    SpanUtils.with(findViewById<TextView>(R.id.tv_price))
                        .appendLine("${course?.gold}积分")
                        .append("单独购买")
                        .setFontSize(Mirivo.getDimension(R.dimen.sp_11).toInt())
                        .create()
                    SpanUtils.with(findViewById<TextView>(R.id.tv_buy))
                        .appendLine("${course?.groupGold}积分")
                        .append("发起${courseContentBean?.groupWorkNums}人团")
                        .setFontSize(Mirivo.getDimension(R.dimen.sp_11).toInt())
                        .create()
                }
            }
        }
    }

    /**
     * A null teamId counts as a group buy, and so does any nonzero value. With the startAction
     * default of 0 this returns false, giving the start-a-group layout; a teamId of 42 returns
     * true, giving the join layout.
     */
    private fun isGroupBuy(): Boolean {
        return teamId == null || teamId != 0
    }

    override fun initListener() {
        super.initListener()
        // Starts at 0, so the first click's elapsed time is always far above the 1000 ms window.
        var lastBuyClick = 0L
        findViewById<TextView>(R.id.tv_buy).setOnClickListener {
            // ignore clicks within 1s of the previous one
            val elapsed = System.currentTimeMillis() - lastBuyClick
            lastBuyClick = System.currentTimeMillis()
            // The timestamp updates before this check, so each click is measured against the
            // previous click, not the last accepted one. For example, clicks at 0, 600 and 1400
            // ms: only the first goes through, since the third is 800 ms after the second.
            if (elapsed < 1000L) return@setOnClickListener
            rxScope({
                // Non-group courses send playType minus 1, which requires courseContentBean and
                // its playType to be non-null.
                val buyBean = if (course?.type != 6) {
                    Api.requestGoldBuyGoods(
                        courseContentBean?.id,
                        courseContentBean?.playType!! - 1
                    )
                } else {
                    // In the non-group layout, tv_buy starts a group; otherwise it joins the group
                    // given by teamId.
                    if (!isGroupBuy()) {
                        Api.requestCreateGroup(courseContentBean?.id)
                    } else {
                        Api.requestJoinGroup(courseContentBean?.id, teamId)
                    }
                }
                toast("购买成功")
                PaySuccessActivity.startAction(this@ConfirmOrderActivity, buyBean)
                finish()
            }, true)
        }
        // The solo-purchase click is only wired in the start-a-group layout, matching the two-line
        // price shown there by initData.
        if (course?.type == 6 && !isGroupBuy()) {
            var lastPriceClick = 0L
            findViewById<RoundTextView>(R.id.tv_price).setOnClickListener {
                // ignore clicks within 1s of the previous one
                val elapsed = System.currentTimeMillis() - lastPriceClick
                lastPriceClick = System.currentTimeMillis()
                if (elapsed < 1000L) return@setOnClickListener
                rxScope({
                    var buyBean = Api.requestGoldBuyGoods(
                        courseContentBean?.id,
                        courseContentBean?.playType!! - 1
                    )
                    toast("购买成功")
                    PaySuccessActivity.startAction(this@ConfirmOrderActivity, buyBean)
                    finish()
                }, true)
            }
        }
    }

    companion object {
        /**
         * Leaving teamId at its default of 0 makes isGroupBuy false.
         */
        fun startAction(context: Context, bean: CourseContentBean?, course: Course?, teamId: Int = 0) {
            context.startActivity(
                Intent(context, ConfirmOrderActivity::class.java)
                    .putExtras("courseContentBean" to bean, "course" to course, "teamId" to teamId)
            )
        }
    }
}
