/*
 * Shows one round image that, when tapped, opens a PictureSelector picker from the current
 * activity; the first picked item's compressed path is loaded into the image with glide and then
 * passed to the callback set through setOnSelectListener. Callers can also resize the image with
 * setImageViewSize and show an existing image with setImage.
 */
package com.mirivo.okhttplib.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.mirivo.okhttplib.R
import com.mirivo.okhttplib.base.RBaseView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.getDefault
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.view.roundview.RoundImageView
import kotlinx.android.synthetic.main.view_single_image.view.*

/**
 * @描述 单张图片选择View
 */

class SingleImageView constructor(context: Context, attributeSet: AttributeSet) : RBaseView(context, attributeSet) {
    // Stays null until setOnSelectListener is called, in which case a pick only updates the image.
    internal var onSelect: ((String) -> Unit)? = null

    override fun inflaterLayout(): Int? = R.layout.view_single_image

    override fun initAttr(context: Context, attributeSet: AttributeSet?) {
    }

    override fun initView(view: View?) {
    }

    override fun initListener() {
        // The listener closure keeps this across clicks, and its starting value of 0 lets the
        // first tap through.
        var lastClick = 0L
        iv_icon.setOnClickListener {
            val interval = System.currentTimeMillis() - lastClick
            // This runs before the check, so ignored taps also restart the one-second window: taps
            // every 600 ms after the first all stay ignored.
            lastClick = System.currentTimeMillis()
            // ignore repeated clicks within one second
            if (interval < 1000L) return@setOnClickListener
            PictureSelector.create(Mirivo.getCurrentActivity()).getDefault().forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    // Only the first picked item is used, and nothing happens when its
                    // compressPath is null.
                    result[0]?.compressPath?.let {
                        iv_icon?.glide(it, true)
                        onSelect?.invoke(it)
                    }
                }

                override fun onCancel() {
                }
            })
        }
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    fun setOnSelectListener(onSelect: ((String) -> Unit)) {
        this.onSelect = onSelect
    }

    fun getImageView(): RoundImageView {
        return iv_icon
    }
    fun setImageViewSize(mWidth: Int, mHeight: Int) {
        val param: ViewGroup.LayoutParams = iv_icon.layoutParams
        // Each size goes through Mirivo.getDimension and is truncated to Int before being set.
        param.width = Mirivo.getDimension(mWidth).toInt()
        param.height = Mirivo.getDimension(mHeight).toInt()
        iv_icon.layoutParams = param
    }

    override fun initData() {
    }

    fun setImage(path: String?) {
        iv_icon?.glide(path)
    }
}
