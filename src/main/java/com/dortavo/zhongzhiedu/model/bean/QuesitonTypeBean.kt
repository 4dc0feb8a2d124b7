/*
 * Holds one question section record tied to a course package.
 */
package com.dortavo.zhongzhiedu.model.bean

/**
 * questionNum and schedule default to 0; all other fields default to null.
 */
data class QuesitonTypeBean(
    val coursePackageId: Int? = null,
    val createTime: String? = null,
    val courseQuestionSectionId: Int? = null,
    val id: Int? = null,
    val questionNum: Int? = 0,
    val schedule: Int? = 0,
    val indexId: Int? = null,
    val sectionName: String? = null
)
