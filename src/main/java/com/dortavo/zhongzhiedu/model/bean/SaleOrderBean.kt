/*
 * Immutable record of one sale order in which every property is nullable and defaults to null, so
 * any subset can be supplied.
 */
package com.dortavo.zhongzhiedu.model.bean

data class SaleOrderBean(
    val commissionMoney: Float? = null,
    val createTime: String? = null,
    val id: Int? = null,
    val level: Int? = null,
    val nickName: String? = null,
    val rechargeMoney: Int? = null,
    val sourceUserId: Int? = null,
    val status: Int? = null,
    val updateTime: String? = null,
    val userId: Int? = null,
    val userRechargeOrderId: Int? = null
)
