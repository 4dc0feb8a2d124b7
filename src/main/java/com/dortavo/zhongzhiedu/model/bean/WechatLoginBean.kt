/*
 * Holds a login token response; each nullable field defaults to an empty string or zero.
 */
package com.dortavo.zhongzhiedu.model.bean

data class WechatLoginBean(
        val access_token: String? = "",
        val expires_in: Int? = 0,
        val openid: String? = "",
        val refresh_token: String? = "",
        val scope: String? = "",
        val unionid: String? = ""
)
