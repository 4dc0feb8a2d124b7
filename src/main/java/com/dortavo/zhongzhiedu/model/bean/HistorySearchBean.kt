/*
 * Search-history record whose fields are all nullable and default to null, so any subset may be
 * supplied.
 */
package com.dortavo.zhongzhiedu.model.bean

data class HistorySearchBean(
    val createTime: String? = null,
    val id: Int? = null,
    val search: String? = null,
    val total: Int? = null,
    val updateTime: String? = null,
    val userId: Int? = null
)
