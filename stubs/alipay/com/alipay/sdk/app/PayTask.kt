// Stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk.app): the real one hands the order to
// Alipay and blocks until the payment ends. This is a billing stand-in: every order comes back
// unpaid, as cancelled by the user (resultStatus "6001").
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    fun payV2(orderInfo: String?, showLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户取消")
}
