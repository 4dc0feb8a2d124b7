package com.dortavo.zhongzhiedu.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import com.dortavo.zhongzhiedu.App
import com.mirivo.okhttplib.utils.toast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.File
import java.io.FileOutputStream

object ShareUtils {

    /**
     * Saves the bitmap as dir/name.jpg (replacing an older file) and lets the gallery know about it.
     * Returns the file's path.
     */
    fun savePhotoToSDCard(context: Context, bitmap: Bitmap, dir: String, name: String): String {
        val file = File(dir, "$name.jpg")
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
        return file.absolutePath
    }

    /**
     * Sends the saved image to a WeChat chat. Without WeChat installed only a toast is shown.
     */
    fun shareToWx(activity: Activity, imagePath: String) {
        val api = WXAPIFactory.createWXAPI(activity, App.WX_APP_ID, false)
        if (!api.isWXAppInstalled) {
            "请先安装微信".toast()
            return
        }
        val bitmap = BitmapFactory.decodeFile(imagePath) ?: return
        val message = WXMediaMessage(WXImageObject(bitmap))
        // WeChat limits the thumbnail to 32 KB, so it is scaled down to 150 px wide.
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150 * bitmap.height / bitmap.width, true))
        api.sendReq(SendMessageToWX.Req().apply {
            transaction = "img${System.currentTimeMillis()}"
            this.message = message
            scene = SendMessageToWX.Req.WXSceneSession
        })
    }
}
