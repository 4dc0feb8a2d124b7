/*
 * Wraps an integer result; isLoginType reports whether it equals 1.
 */
package com.dortavo.zhongzhiedu.model.bean

data class CheckPhoneBean(
        val result: Int
) {
    fun isLoginType(): Boolean {
        return result == 1
    }
}
