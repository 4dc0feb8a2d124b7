package com.dortavo.zhongzhiedu.model.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The signed-in user's row, cached as a Parcelable under the MMKV key "userInfo". Every field is
 * nullable with a null default. maxProgressTime is in seconds; ranking is held as text; openId and
 * followWeixin are "0" when not linked.
 */
@Parcelize
data class UserInfoBean(
    val id: Int? = null,
    val account: String? = null,
    val nickName: String? = null,
    val avatarPath: String? = null,
    val avatarUrl: String? = null,
    var phoneNumber: String? = null,
    val gender: Int? = null,
    val birthday: String? = null,
    val coin: Int? = null,
    val answerNum: Int? = null,
    val inviteCode: String? = null,
    val maxProgressTime: Int? = null,
    val ranking: String? = null,
    val openId: String? = null,
    val unionId: String? = null,
    val followWeixin: String? = null
) : Parcelable
