/*
 * Study plan record holding a list of CoursePackage entries; check is its only mutable property
 * and starts false.
 */
package com.dortavo.zhongzhiedu.model.bean

data class StudyPlanBean(
    val boolQuestionBank: Int = 0,
    val coursePackageList: List<CoursePackage> = listOf(),
    val id: Int = 0,
    val introduce: String = "",
    val name: String = "",
    var check:Boolean =false,
    val sort: Int = 0
)
