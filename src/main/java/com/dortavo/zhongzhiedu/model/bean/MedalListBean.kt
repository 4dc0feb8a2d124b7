/*
 * Medal record whose fields are all nullable with defaults: pushType starts at "0", scale at 0,
 * and the other strings are empty.
 */
package com.dortavo.zhongzhiedu.model.bean

/**
 * icon is the only mutable, non-null field and defaults to 0.
 */
data class MedalListBean(
    val pushType: String? = "0",
    val courseId: String? = "",
    val createTime: String? = "",
    val id: String? = "",
    val jobId: String? = "",
    val medalContent: String? = "",
    val medalName: String? = "",
    val scale: Int? = 0,
    val grade: String? = "",
    val updateTime: String? = "",
    val userId: String? = "",var icon: Int = 0) {}
