/*
 * Nullable share content fields, where only inviteCode can be reassigned after construction.
 */
package com.dortavo.zhongzhiedu.model.bean

data class InviteBean(
    val content: String?,
    val imgUrl: String?,
    val title: String?,
    val url: String?,
    var inviteCode: String?
)
