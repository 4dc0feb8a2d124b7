/*
 * Holds one recharge option; isCheck is the only mutable field, so a selection flag can change in
 * place.
 */
package com.android.peiwan.model.bean

data class RechargeConfig(
    val createTime: String?,
    val id: Int?,
    val rechargeName: String?,
    val rechargePrice: Float?,
    val rechargeType: Int?,
    val rechargeValue: Int?,
    val sort: Int?,
    val updateTime: String?,
    var isCheck:Boolean
)
