/*
 * Error state view inflated from statu_error. Its errorView property looks up the iv_error image
 * on every access, so callers can change that image.
 */
package com.dortavo.zhongzhiedu.weiget

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView

import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseView
import com.mirivo.okhttplib.utils.Mirivo

class ErrorView(context: Context = Mirivo.currentActivity) : BaseView(context) {
    override fun inflaterLayout() = R.layout.statu_error
    val errorView: AppCompatImageView
        get() = findViewById(R.id.iv_error)
}
