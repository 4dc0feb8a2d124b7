/*
 * Builds a share card as wide as the screen. initView stretches the root constraint layout to the
 * screen width. setImageCover fills in the cover, the user's avatar and nickname, then loads the
 * image returned by Api.requestQr inside rxScope.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ScreenUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.dortavo.zhongzhiedu.http.Api
import com.mirivo.okhttplib.utils.glide

import de.hdodenhof.circleimageview.CircleImageView

class ShareSaveView(context: Context, attributeSet: AttributeSet) : BaseView(context, attributeSet) {

    override fun inflaterLayout(): Int? {
        return R.layout.view_share
    }

    override fun initView(view: View?) {
        super.initView(view)
        val conCon = findViewById<ConstraintLayout>(R.id.constraintlayout)
        val layoutParams: ViewGroup.LayoutParams =
            findViewById<ConstraintLayout>(R.id.constraintlayout).layoutParams
        // Only the width is changed; the height from the layout file is kept.
        layoutParams.width = ScreenUtils.getScreenWidth()
        conCon.layoutParams = layoutParams
    }

    /**
     * 设置封面图片
     */
    fun setImageCover(url: String? = null, id: Int = -1) {
        if (url != null) {
            findViewById<ImageView>(R.id.imageView17).glide(url)
        }
        findViewById<CircleImageView>(R.id.imageView11).glide(userInfo?.avatarUrl)
        findViewById<TextView>(R.id.textView28).text = userInfo?.nickName
        rxScope({
            // An id of -1, the default, means no specific item, so the request sends type 0
            // without an id; any other id is sent with type 1.
            val bean = if (id != -1) Api.requestQr(1, id) else Api.requestQr(0)
            findViewById<ImageView>(R.id.imageView18).glide(bean.data)
        })
    }
}
