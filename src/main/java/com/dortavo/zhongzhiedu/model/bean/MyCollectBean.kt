/*
 * Defines a value-only record that groups the pricing, playback, scheduling and descriptive fields
 * of one item, with no behaviour of its own.
 */
package com.dortavo.zhongzhiedu.model.bean

/**
 * Every property is nullable and defaults to null, so an instance can be built from any subset of
 * fields, even none. As a data class, its equals, hashCode, copy and toString cover all
 * properties. Times stay as unparsed strings, and flag-like values stay as Int.
 */
data class MyCollectBean(
    val boolMemberSee: Int? = null,
    val coverPath: String? = null,
    val createTime: String? = null,
    val doubleUpper: Int? = null,
    val duration: Int? = null,
    val gold: Int? = null,
    val groupGold: Int? = null,
    val groupWorkNums: Int? = null,
    val id: Int? = null,
    val introduce: String? = null,
    val isInte: Int? = null,
    val level: Int? = null,
    val majorId: Int? = null,
    val classHour: Int? = null,
    val materialId: Int? = null,
    val name: String? = null,
    val overDate: String? = null,
    val plan: String? = null,
    val scale: Int? = null,
    val playCount: Int? = null,
    val playLimit: Int? = null,
    val playType: Int? = null,
    val seckillGold: Int? = null,
    val sort: Int? = null,
    val startTime: String? = null,
    val subhead: String? = null,
    val teacherId: Int? = null,
    val unlockCount: Int? = null,
    val vipPrice: Int? = null
)
