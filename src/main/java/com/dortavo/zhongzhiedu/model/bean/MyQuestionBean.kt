/*
 * Holds one question record tied to a user and course, with every field nullable and defaulting to
 * null.
 */
package com.dortavo.zhongzhiedu.model.bean

data class MyQuestionBean(
    val coursePackageId: Int? = null,
    val courseQuestionSectionId: Int? = null,
    val createTime: String? = null,
    val fraction: Int? = null,
    val id: Int? = null,
    val name: String? = null,
    val questionType: Int? = null,
    val updateTime: String? = null,
    val userId: Int? = null
)
