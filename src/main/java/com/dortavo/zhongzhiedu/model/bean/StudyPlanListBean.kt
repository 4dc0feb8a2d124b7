/*
 * Holds one study plan record as immutable values; every field has a default, so it can be built
 * with no arguments.
 */
package com.dortavo.zhongzhiedu.model.bean

/**
 * Times and week stay raw strings, and coursePackageList defaults to an empty list.
 */
data class StudyPlanListBean(
    val coursePackageId: String = "",
    val coursePackageList: List<CoursePackage> = listOf(),
    val createTime: String = "",
    val endTime: String = "",
    val hours: Int = 0,
    val id: Int = 0,
    val makeNum: String = "",
    val questionNum: Int = 0,
    val sectionNum: Int = 0,
    val status: Int = 0,
    val updateTime: String = "",
    val userId: Int = 0,
    val week: String = ""
)
