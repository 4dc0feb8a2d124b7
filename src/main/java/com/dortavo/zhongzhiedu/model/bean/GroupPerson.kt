/*
 * Holds one group member record; every field is nullable and defaults to null.
 */
package com.dortavo.zhongzhiedu.model.bean

data class GroupPerson(
    val avatarUrl: String? = null,
    val coursePackageId: Int? = null,
    val id: Int? = null,
    val nickName: String? = null,
    val type: Int? = null,
    val userId: Int? = null
)
