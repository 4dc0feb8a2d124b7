package com.dortavo.zhongzhiedu.model.bean

/**
 * 我的课程 bean
 */
data class MyCourseBean(
    /*vip免费看*/
    val boolMemberSee: Int? = null,
    val coverPath: String? = null,
    /*时间*/
    val createTime: String? = null,
    val doubleUpper: Int? = null,
    val duration: Int? = null,
    val gold: Int? = null,
    val groupGold: Int? = null,
    val groupWorkNums: Int? = null,
    val id: Int? = null,
    /*简介*/
    val introduce: String? = null,
    val latestTime : String? = null,
    val isInte: Int? = null,
    /*等级*/
    val level: Int? = null,
    val majorId: Int? = null,
    val materialId: Int? = null,
    /*名字*/
    val name: String? = null,
    val overDate: String? = null,
    val plan: String? = null,
    val playCount: Int? = null,
    val playLimit: Int? = null,
    val playType: Int? = null,
    val seckillGold: Int? = null,
    val sort: Int? = null,
    val startTime: String? = null,
    val subhead: String? = null,
    val teacherId: Int? = null,
    /*解锁数*/
    val unlockCount: Int? = null,
    val scale: Int? = 0,
    val vipPrice: Int? = null,
)
