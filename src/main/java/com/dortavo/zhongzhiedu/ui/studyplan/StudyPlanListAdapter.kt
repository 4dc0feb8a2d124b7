/*
 * Binds one study plan per row: its date range, its course package names one per line, its video
 * and question counts, and a daily and weekly summary. The weekday text in that summary comes from
 * the activity's getWeek. textView86 is registered as a child click, so the activity's item-child
 * listener handles it by asking to delete that plan.
 */
package com.dortavo.zhongzhiedu.ui.studyplan

import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.model.bean.StudyPlanListBean
import com.mirivo.okhttplib.utils.cutHMS
import me.jingbin.library.adapter.BaseByViewHolder
import me.jingbin.library.adapter.BaseRecyclerAdapter

/**
 *   学习计划列表适配器
 */
class StudyPlanListAdapter(private val activity: StudyPlanListActivity) :
    BaseRecyclerAdapter<StudyPlanListBean>(R.layout.item_stydyplan) {

    override fun bindView(holder: BaseByViewHolder<StudyPlanListBean>, bean: StudyPlanListBean, position: Int) {
        holder.setText(R.id.textView83, bean.createTime.cutHMS() + " ~ " + bean.endTime.cutHMS())
        holder.setText(R.id.textView84, bean.coursePackageList.map { it.name }.joinToString("\n"))
        holder.setText(R.id.textView855, "包含${bean.sectionNum}个视频，${bean.questionNum}道试题")
        holder.setText(
            R.id.textView85,
            "每天学习：${bean.hours}h | 周学习：${activity.getWeek(bean.week)} | 每天刷题：${bean.makeNum}"
        )

        holder.addOnClickListener(R.id.textView86)
    }

}
