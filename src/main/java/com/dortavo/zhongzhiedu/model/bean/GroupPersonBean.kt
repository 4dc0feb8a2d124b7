/*
 * Immutable group record in which every field, including the GroupPerson list and remainingTime
 * string, is required and non-null.
 */
package com.dortavo.zhongzhiedu.model.bean

data class GroupPersonBean(
    val avatarUrl: String,
    val id: Int,
    val list: ArrayList<GroupPerson>,
    val needPersons: Int,
    val nickName: String,
    val userId: Int,
    val remainingTime: String
)
