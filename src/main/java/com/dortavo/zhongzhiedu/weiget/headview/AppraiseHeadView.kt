/*
 * Header view for a comment list. initView stretches the root container to the full screen width,
 * and setHeadData then fills the rating bar and the total count from a paged comment result.
 * setHeadData needs the layout to be inflated first.
 */
package com.dortavo.zhongzhiedu.weiget.headview

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ScreenUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.http.BaseBeanList
import com.dortavo.zhongzhiedu.model.bean.CourseCommentBean
import com.willy.ratingbar.ScaleRatingBar

/**
 * 描述 :评价
 **/
class AppraiseHeadView(context: Context) : BaseView(context = context) {

    override fun inflaterLayout(): Int? = R.layout.head_appraise

    override fun initView(view: View?) {
        super.initView(view)
        val layout = findViewById<ConstraintLayout>(R.id.cs)
        val layoutParams = findViewById<ConstraintLayout>(R.id.cs).layoutParams
        // Setting the width to the screen width in pixels makes the header span the whole screen,
        // whatever its parent would give it.
        layoutParams.width = ScreenUtils.getScreenWidth()
        layout.layoutParams = layoutParams
    }

    fun setHeadData(bean: BaseBeanList<CourseCommentBean>){
        // The rating is fixed at five stars. It is not taken from the comment data.
        findViewById<ScaleRatingBar>(R.id.ratingBar).rating = 5f
        findViewById<TextView>(R.id.tv_num).text = "共${bean.total}条评价"
    }

}
