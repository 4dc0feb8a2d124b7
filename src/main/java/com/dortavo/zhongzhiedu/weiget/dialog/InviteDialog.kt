/*
 * Shows a bottom popup holding a share preview view, a close button and a WeChat share action. The
 * caller sets a cover url and id through setImageCover before the popup is created, because
 * onCreate passes those stored values to the ShareSaveView once. Tapping the WeChat action asks
 * for storage permission. When it is granted, the code draws the ShareSaveView into a bitmap,
 * saves it under the pictures directory and gives the saved result to ShareUtils.shareToWx. Both
 * buttons use the same one-second tap filter.
 */
package com.dortavo.zhongzhiedu.weiget.dialog

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.PathUtils
import com.dortavo.zhongzhiedu.R
import com.dortavo.zhongzhiedu.utils.ShareUtils
import com.dortavo.zhongzhiedu.weiget.ShareSaveView
import com.lxj.xpopup.core.BottomPopupView
import com.permissionx.guolindev.PermissionX
import com.mirivo.okhttplib.utils.Mirivo

class InviteDialog(context: Context) : BottomPopupView(context) {

    /**
     * These stay here until onCreate reads them. If setImageCover was never called, the view
     * receives a null url and an mId of -1.
     */
    private var url: String? = null
    private var mId = -1

    override fun onCreate() {
        super.onCreate()
        // Clicks within 1s of the previous one are ignored
        var closeLastClick = 0L
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            val interval = System.currentTimeMillis() - closeLastClick
            // The time is recorded even for ignored taps. With taps 800 ms apart, only the first
            // one passes, because each later gap is measured from the ignored tap before it.
            closeLastClick = System.currentTimeMillis()
            if (interval < 1000L) {
                return@setOnClickListener
            }
            dismiss()
        }
        var wxLastClick = 0L
        findViewById<TextView>(R.id.tv_wx).setOnClickListener {
            val interval = System.currentTimeMillis() - wxLastClick
            wxLastClick = System.currentTimeMillis()
            if (interval < 1000L) {
                return@setOnClickListener
            }
            var topActivity = ActivityUtils.getTopActivity() as FragmentActivity
            PermissionX.init(topActivity)
                .permissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .explainReasonBeforeRequest()
                .onExplainRequestReason { scope, deniedList ->
                    scope.showRequestReasonDialog(deniedList, "${AppUtils.getAppName()}保存并分享图片需要您授权以下权限", "确定", "取消")
                }
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        // Reading imagePath here runs the lazy capture and save only on the first
                        // granted tap. Later taps reuse that result without redrawing the view.
                        ShareUtils.shareToWx(Mirivo.getCurrentActivity(), imagePath)
                    }
                }
        }

        findViewById<ShareSaveView>(R.id.shareSaveView).setImageCover(url, mId)
    }


    /**
     * This only affects the popup if it is called before onCreate, because the values are read
     * there and are not pushed to the view afterwards.
     */
    fun setImageCover(url: String? = null, mId: Int = -1) {
        this.url = url
        this.mId = mId
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_invite
    }

    override fun onDestroy() {
        super.onDestroy()
        // Forwards the popup's teardown to the share view.
        findViewById<ShareSaveView>(R.id.shareSaveView).onDestroy()
    }

    /**
     * The bitmap is captured once, the first time imagePath is read, and is never refreshed.
     */
    val imageBitmap: Bitmap by lazy {
        ConvertUtils.view2Bitmap(findViewById(R.id.shareSaveView))
    }

    val path = PathUtils.getExternalPicturesPath() + "/众智商学院"
    val photoName = "zhongzhiedu_share"

    val imagePath by lazy {
        ShareUtils.savePhotoToSDCard(context, imageBitmap, path, photoName)
    }

}
