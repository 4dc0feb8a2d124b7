/*
 * Mutable option entry: type defaults to "hours", and isSelect starts false.
 */
package com.dortavo.zhongzhiedu.model.bean

data class StudyPlanAddBean(
    var title: String = "",
    var key: Int = 0,
    var value: String? = "",
    var type: String? = "hours",
    var isSelect:Boolean= false
)
