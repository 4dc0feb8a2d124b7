/*
 * Holds a team member's profile and derives an age string from the birthday text and a 0/1 gender
 * style.
 */
package com.dortavo.zhongzhiedu.model.bean

import com.blankj.utilcode.util.TimeUtils

data class MyTeamBean(
    val avatarUrl: String? = null,
    val bindInviteCodeTime: String? = null,
    val birthday: String? = null,
    val gender: Int? = null,
    val nickName: String? = null,
    val userId: Int? = null
) {
    fun getAge(): String {
        val date = try {
            TimeUtils.string2Date(birthday, "yyyy-MM-dd")
        } catch (e: Exception) {
            null
        }
        date ?: return ""
        // Subtracts calendar years only, ignoring month and day: birthday 2000-12-31 checked on
        // 2024-01-01 gives "24".
        return (TimeUtils.getNowDate().year - date.year).toString()
    }

    fun genderStyle(): Int {
        return when (gender) {
            1 -> 1
            else -> 0
        }
    }
}
