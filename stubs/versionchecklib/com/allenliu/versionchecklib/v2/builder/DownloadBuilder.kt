// Stand-in for CheckVersionLib's DownloadBuilder (com.allenliu.versionchecklib.v2.builder): shows the update
// dialog. "Update" only closes it (no download in this build); with a force-update listener the dialog
// cannot be cancelled and closing it any other way calls the listener.
package com.allenliu.versionchecklib.v2.builder

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener

class DownloadBuilder internal constructor(private val uiData: UIData) {
    private var forceRedownload = false
    private var forceUpdateListener: ForceUpdateListener? = null

    fun setForceRedownload(force: Boolean) = apply { forceRedownload = force }
    fun setForceUpdateListener(listener: ForceUpdateListener) = apply { forceUpdateListener = listener }

    fun executeMission(context: Context?) {
        val activity = context as? Activity ?: return
        if (activity.isFinishing) return
        val force = forceUpdateListener
        var updating = false
        AlertDialog.Builder(activity)
            .setTitle(uiData.titleText)
            .setMessage(uiData.contentText)
            .setCancelable(force == null)
            .setPositiveButton("立即更新") { _, _ -> updating = true }
            .setNegativeButton(if (force == null) "取消" else "退出", null)
            .setOnDismissListener { if (!updating) force?.onShouldForceUpdate() }
            .show()
    }
}
