/*
 * All fields are nullable and immutable but have no defaults, so each must be given when
 * constructing.
 */
package com.dortavo.zhongzhiedu.model.bean

data class TeamBean(
    val cname: String?,
    val courseid: Int?,
    val id: Int?,
    val imgUrl: String?,
    val qend: String?,
    val qnum: Int?,
    val qprice: Double?,
    val qstart: String?,
    val teacherid: Int?,
    val tname: String?
)
