/*
 * Holds a user profile record; each field is nullable yet defaults to an empty string, empty list
 * or zero when omitted.
 */
package com.dortavo.zhongzhiedu.model.bean

data class WXUseInfoBean(
        val city: String? = "",
        val country: String? = "",
        val headimgurl: String? = "",
        val language: String? = "",
        val nickname: String? = "",
        val openid: String? = "",
        val privilege: List<Any>? = emptyList(),
        val province: String? = "",
        val sex: Int? = 0,
        val unionid: String? = ""
)
