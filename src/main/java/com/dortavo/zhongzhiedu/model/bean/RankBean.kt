/*
 * Holds one user's record for a ranking: account and profile fields, counters such as answerNum
 * and coin, and a ranking value kept as a String.
 */
package com.dortavo.zhongzhiedu.model.bean

/**
 * Every property defaults to an empty string or zero, so the class can be built with no arguments;
 * as a data class, its equals, hashCode, copy and toString cover every property.
 */
data class RankBean(
    val account: String = "",
    val answerNum: Int = 0,
    val auroraId: String = "",
    val avatarPath: String = "",
    val avatarUrl: String = "",
    val birthday: String = "",
    val boolBan: Int = 0,
    val boolPay: Int = 0,
    val boolQuestion: Int = 0,
    val coin: Int = 0,
    val createTime: String = "",
    val distributionCommission: Int = 0,
    val email: String = "",
    val followWeixin: Int = 0,
    val gender: Int = 0,
    val id: Int = 0,
    val internationalCallingCode: String = "",
    val inviteCode: String = "",
    val inviteCodeOther: String = "",
    val majorIds: String = "",
    val maxProgressTime: Int = 0,
    val nickName: String = "",
    val openId: String = "",
    val password: String = "",
    val phoneNumber: String = "",
    val ranking: String = "",
    val token: String = "",
    val tokenUpdateTime: String = "",
    val trueName: String = "",
    val unionId: String = "",
    val updateTime: String = ""
)
