package com.dortavo.zhongzhiedu.ui.music

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.android.peiwan.baseview.BaseFragment
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.CourseContentBean
import com.dortavo.zhongzhiedu.model.event.PaySuccessEvent
import com.dortavo.zhongzhiedu.model.viewmodel.MusicDetailsViewModel
import com.dortavo.zhongzhiedu.ui.mine.ConfirmOrderActivity
import com.dortavo.zhongzhiedu.utils.MImageGetter
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.utils.setOnSafeClickListener
import com.mirivo.okhttplib.utils.toast

/**
 * The "详情" tab. It is the one place that loads the course details into the shared
 * MusicDetailsViewModel.dataDetails, which the activity, DirFragment and the header views observe.
 * The course's comments (AppraiseFragment) show below the details.
 */
class MusicDetailsFragment : BaseFragment() {
    companion object {
        fun getInstance(): MusicDetailsFragment {
            return MusicDetailsFragment()
        }
    }

    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(MusicDetailsViewModel::class.java)
    }

    override fun inflaterLayout(): Int = R.layout.fragment_music_details_info

    override fun isRegisterEventBus(): Boolean = true

    // A finished purchase reloads the details, so boolPay (owned) is current for every observer.
    override fun receiveEvent(event: Any) {
        super.receiveEvent(event)
        if (event is PaySuccessEvent) requestDetails()
    }

    override fun initView(view: View) {
        super.initView(view)
        viewModel.dataDetails.observe(viewLifecycleOwner) { if (it != null) setDetails(it) }
        viewModel.makePoint.observe(viewLifecycleOwner) { setMakePoint(it == true) }
        childFragmentManager.beginTransaction().replace(R.id.fl_appraise, AppraiseFragment.getInstance()).commit()
    }

    // The view is rebuilt when the pager drops this tab, but the details are fetched only once, so
    // the activity does not restart its player for an unchanged course.
    override fun initData() {
        super.initData()
        if (viewModel.dataDetails.value == null) requestDetails()
    }

    private fun requestDetails() {
        rxScope({
            val bean = Api.requestCourseContent(viewModel.data.value?.id.toString())
            viewModel.makePoint.value = bean.boolMakeAppoint == 1
            viewModel.dataDetails.value = bean
        })
    }

    private fun setDetails(bean: CourseContentBean) {
        requireView().apply {
            findViewById<TextView>(R.id.tv_course_name).text = bean.name
            findViewById<TextView>(R.id.tv_course_info).text = "共${bean.classHour}课时  ${bean.playCount}人学习"
            // A seckill course sells at seckillGold, as in ConfirmOrderActivity.
            findViewById<TextView>(R.id.tv_course_price).text = "${if (bean.isKill()) bean.seckillGold else bean.gold}积分"
            findViewById<TextView>(R.id.tv_course_buy).text = if (bean.isFree()) "已购买" else "立即购买"
            MImageGetter.setTextWithClickableImages(findViewById(R.id.tv_introduce), bean.introduce)
            findViewById<ImageView>(R.id.iv_teacher).glide(bean.profilePath)
            findViewById<TextView>(R.id.tv_teacher_name).text = bean.teacherName
            MImageGetter.setTextWithClickableImages(findViewById(R.id.tv_teacher_introduce), bean.teacherIntroduce)
            // Only live courses (playType 2) take appointments.
            findViewById<View>(R.id.ll_appoint).visibility = if (bean.playType == 2) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_start_time).text = "开课时间：${bean.startTime}"
        }
        setMakePoint(viewModel.makePoint.value == true)
    }

    private fun setMakePoint(isMakePoint: Boolean) {
        val bean = viewModel.dataDetails.value ?: return
        requireView().findViewById<TextView>(R.id.tv_appoint).apply {
            text = if (isMakePoint) "已预约" else "预约"
            setBackgroundColor(Mirivo.getColor(if (isMakePoint) R.color.mcccccc else R.color.colorAccent))
        }
        // The server count includes this user when boolMakeAppoint is 1, so it is adjusted to the
        // current local state.
        requireView().findViewById<TextView>(R.id.tv_appoint_num).text =
            "${bean.makeAppointNums - bean.boolMakeAppoint + if (isMakePoint) 1 else 0}人已预约"
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<TextView>(R.id.tv_course_buy).setOnSafeClickListener {
            val bean = viewModel.dataDetails.value ?: return@setOnSafeClickListener
            if (bean.isFree()) {
                "您已购买，去“我的课程”查看".toast()
            } else {
                ConfirmOrderActivity.startAction(requireActivity(), bean, viewModel.data.value)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_appoint).setOnSafeClickListener {
            val bean = viewModel.dataDetails.value ?: return@setOnSafeClickListener
            val isMakePoint = viewModel.makePoint.value == true
            rxScope({
                // 1 makes the appointment, 0 cancels it.
                Api.requestMakeAppoint(if (isMakePoint) 0 else 1, bean.id)
                viewModel.makePoint.value = !isMakePoint
                (if (isMakePoint) "已取消预约" else "预约成功").toast()
            }, true)
        }
    }
}
