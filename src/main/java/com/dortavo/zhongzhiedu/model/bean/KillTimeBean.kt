/*
 * Titled entry holding start and end time strings; every field has a default, so it can be built
 * without arguments, and only isChecked, initially false, can change.
 */
package com.dortavo.zhongzhiedu.model.bean

data class KillTimeBean(
    val createTime: String? = null,
    val endTime: String? = null,
    val id: Int? = null,
    val startTime: String? = null,
    val title: String? = null,
    val updateTime: String? = null,
    var isChecked : Boolean = false
)
