/*
 * Groups seven nullable string fields such as nonce, timestamp and sign, each defaulting to null
 * rather than empty.
 */
package com.dortavo.zhongzhiedu.model.bean

data class WeixinBean(
        val appId: String? = null,
        val nonceStr: String? = null,
        val packageValue: String? = null,
        val partnerId: String? = null,
        val prepayId: String? = null,
        val sign: String? = null,
        val timeStamp: String? = null
)
