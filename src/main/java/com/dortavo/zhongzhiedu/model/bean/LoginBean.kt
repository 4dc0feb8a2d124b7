package com.dortavo.zhongzhiedu.model.bean

/**
 * The token returned by register and login; it is sent as the app-authc header afterwards.
 */
data class LoginBean(
    val token: String? = null
)
