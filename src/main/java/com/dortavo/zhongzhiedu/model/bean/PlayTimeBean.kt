/*
 * Holds a playback record for a video; every field is nullable and defaults to null.
 */
package com.dortavo.zhongzhiedu.model.bean

data class PlayTimeBean(
    val createTime: String? = null,
    val id: Int? = null,
    val maxProgressTime: Int? = null,
    val playCurrentTime: Int? = null,
    val updateTime: String? = null,
    val userId: Int? = null,
    val videoId: String? = null
)
