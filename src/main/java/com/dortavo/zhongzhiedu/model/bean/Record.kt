/*
 * Plain data holder whose fields all have defaults; isMine is the only var, so it can change after
 * construction.
 */
package com.dortavo.zhongzhiedu.model.bean

data class Record(
    val avatarUrl: String = "",
    val content: String = "",
    val courseId: Int = 0,
    val createTime: String = "",
    val id: Int = 0,
    val nickName: String = "",
    val status: Int = 0,
    val updateTime: String = "",
    val userId: Int = 0,
    var isMine: Boolean = false
)
