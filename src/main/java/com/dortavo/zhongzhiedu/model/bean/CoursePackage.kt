/*
 * Holds one course package record; every property has a default, so it can be built with no
 * arguments, and only isCheck can change after construction.
 */
package com.dortavo.zhongzhiedu.model.bean

/**
 * Because isCheck is in the primary constructor, the generated equals, hashCode and copy include
 * it, so flipping it makes otherwise identical packages unequal.
 */
data class CoursePackage(
    val boolMemberSee: Int = 0,
    val boolRequired: Int = 0,
    val classHour: Int = 0,
    val coverPath: String = "",
    val createTime: String = "",
    val doubleUpper: Int = 0,
    val durations: Float = 0f,
    val gold: Int = 0,
    val groupGold: Int = 0,
    val groupWorkNums: Int = 0,
    val htyCourseId: Int = 0,
    val id: Int = 0,
    val introduce: String = "",
    val isInte: Int = 0,
    val level: Int = 0,
    val majorId: Int = 0,
    val materialId: Int = 0,
    val name: String = "",
    val overDate: String = "",
    val plan: String = "",
    val playCount: Int = 0,
    val playLimit: Int = 0,
    val playType: Int = 0,
    val scale: Int = 0,
    val seckillGold: Int = 0,
    val sort: Int = 0,
    val startTime: String = "",
    val subhead: String = "",
    val teacherId: Int = 0,
    val unlockCount: Int = 0,
    val vipPrice: Int = 0,
    var isCheck: Boolean=false,
)
