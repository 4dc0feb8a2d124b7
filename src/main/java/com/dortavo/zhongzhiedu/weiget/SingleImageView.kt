/*
 * A clickable image slot that lets a logged-in user pick a photo. A tap on iv_icon is debounced
 * and sends a signed-out user to login; otherwise it asks for storage and camera permission and
 * opens PictureSelector. The compressed path of the chosen image is shown in the slot and handed
 * to the listener from setOnSelectListener, so that listener must be registered before the user
 * picks. setImageViewSize and setImage resize or preset the same view from outside.
 */
package com.dortavo.zhongzhiedu.weiget

import android.Manifest
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.baseview.BaseActivity
import com.dortavo.zhongzhiedu.ui.mine.login.LoginActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.permissionx.guolindev.PermissionX
import com.mirivo.okhttplib.base.RBaseView
import com.mirivo.okhttplib.utils.Mirivo
import com.mirivo.okhttplib.utils.getDefault
import com.mirivo.okhttplib.utils.glide
import com.mirivo.okhttplib.view.roundview.RoundImageView

class SingleImageView(context: Context, attributeSet: AttributeSet) :
    RBaseView(context, attributeSet) {
    override fun inflaterLayout(): Int? {
        return R.layout.view_single_image
    }

    override fun initAttr(context: Context, attributeSet: AttributeSet?) {

    }

    override fun initView(view: View?) {

    }

    override fun initListener() {
        // 防止一秒内重复点击
        var lastClick = 0L
        findViewById<RoundImageView>(R.id.iv_icon).setOnClickListener {
            val interval = System.currentTimeMillis() - lastClick
            lastClick = System.currentTimeMillis()
            if (interval < 1000L) {
                return@setOnClickListener
            }
            if (BaseActivity.isLogin()) {
                // The permission helper is started on whichever activity is on top, not on this
                // view's own context.
                val activity = ActivityUtils.getTopActivity() as FragmentActivity
                PermissionX.init(activity)
                    .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason { scope, deniedList ->
                        scope.showRequestReasonDialog(
                            deniedList,
                            "${AppUtils.getAppName()}修改头像需要您授权以下权限",
                            "确定",
                            "取消"
                        )
                    }
                    .request { allGranted, grantedList, deniedList ->
                        if (allGranted) {

                            PictureSelector.create(Mirivo.getCurrentActivity()).getDefault()
                                .forResult(object : OnResultCallbackListener<LocalMedia> {
                                    override fun onResult(result: MutableList<LocalMedia>) {
                                        // Only the first selected item is used.
                                        val media = result[0]
                                        if (media != null) {
                                            // A null compressPath skips both the preview and the
                                            // callback.
                                            media.compressPath?.let {
                                                findViewById<RoundImageView>(R.id.iv_icon)?.glide(
                                                    it, true
                                                )
                                                onSelect?.invoke(it)
                                            }
                                        }

                                    }

                                    override fun onCancel() {

                                    }
                                })
                        }
                    }
            } else {
                LoginActivity.startAction(mContext)
            }

        }
    }

    override fun initData() {

    }

    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    /**
     * Null until setOnSelectListener is called; while null, a pick only updates the preview.
     */
    private var onSelect: ((String) -> Unit)? = null

    fun setOnSelectListener(onSelect: (String) -> Unit) {
        this.onSelect = onSelect
    }

    fun setImageViewSize(mWidth: Int, mHeight: Int) {
        // The arguments are dimension resource ids, turned into pixels by Mirivo.getDimension as
        // in TagView; toInt drops any fraction.
        val layoutParams: ViewGroup.LayoutParams =
            findViewById<RoundImageView>(R.id.iv_icon).layoutParams
        layoutParams.width = Mirivo.getDimension(mWidth).toInt()
        layoutParams.height = Mirivo.getDimension(mHeight).toInt()
        findViewById<RoundImageView>(R.id.iv_icon).layoutParams = layoutParams
    }


    val imageView get() = findViewById<RoundImageView>(R.id.iv_icon)

    fun setImage(path: String?) {
        findViewById<RoundImageView>(R.id.iv_icon)?.glide(path)
    }

}
