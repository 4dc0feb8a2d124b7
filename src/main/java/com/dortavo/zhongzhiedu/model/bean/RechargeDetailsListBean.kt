/*
 * Holds one recharge record with all fields nullable, and turns its status code into a display
 * label.
 */
package com.dortavo.zhongzhiedu.model.bean

data class RechargeDetailsListBean(
    val createTime: String?,
    val id: Int?,
    val outTradeNo: String?,
    val payMoneyTotal: Int?,
    val payType: String?,
    val rechargeName: String?,
    val rechargePrice: Float?,
    val rechargeType: Int?,
    val rechargeValue: Int?,
    val remarks: String?,
    val status: String?,
    val updateTime: String?,
    val userId: Int?
) {
    /**
     * @info        功  能：状态
     */
    fun _statu(): String {
        // Status "0", "1" and "2" give the unpaid, completed and closed labels; null or any other
        // value gives "".
        return when (status) {
            "0" -> "未支付"
            "1" -> "已完成"
            "2" -> "已关闭"
            else -> return ""
        }
    }
}
