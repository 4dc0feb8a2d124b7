/*
 * Carries an Alipay payment result as an immutable data class whose fields are all nullable, so an
 * omitted field reads as null.
 */
package com.dortavo.zhongzhiedu.model.bean

data class AlipayBean(
    val body: String?,
    val code: String?,
    val errorCode: String?,
    val merchantOrderNo: String?,
    val msg: String?,
    val outTradeNo: String?,
    val params: Params?,
    val sellerId: String?,
    val subCode: String?,
    val subMsg: String?,
    val success: Boolean?,
    val totalAmount: String?,
    val tradeNo: String?
)
