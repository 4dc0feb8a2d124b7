/*
 * Holds one file record for a course, with zero or empty defaults.
 */
package com.dortavo.zhongzhiedu.model.bean

data class FileBean(
    val courseId: Int = 0,
    val createTime: String = "",
    val id: Int = 0,
    val name: String = "",
    val path: String = "",
    val updateTime: String = ""
)
