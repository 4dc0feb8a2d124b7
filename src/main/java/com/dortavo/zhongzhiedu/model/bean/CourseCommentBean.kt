/*
 * Holds one course comment with its author's details; every field is nullable and defaults to
 * null.
 */
package com.dortavo.zhongzhiedu.model.bean

data class CourseCommentBean(
    val content: String?=null,
    val createTime: String?=null,
    val id: Int?=null,
    val isVip: Int?=null,
    val userId: Int?=null,
    val userName: String?=null,
    val userProfile: String?=null
)
