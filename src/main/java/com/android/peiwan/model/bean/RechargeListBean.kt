/*
 * Holds a coin count and a nullable list of recharge options.
 */
package com.android.peiwan.model.bean

data class RechargeListBean(
    val coin: Int?,
    val rechargeConfigList: List<RechargeConfig>?
)
