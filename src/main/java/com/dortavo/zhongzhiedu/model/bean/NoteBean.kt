/*
 * Holds one page of records with paging counters; every field defaults to zero, false, an empty
 * string or an empty list.
 */
package com.dortavo.zhongzhiedu.model.bean

data class NoteBean(
    val countId: String = "",
    val current: Int = 0,
    val hitCount: Boolean = false,
    val maxLimit: Int = 0,
    val optimizeCountSql: Boolean = false,
    val orders: List<Order> = listOf(),
    val pages: Int = 0,
    val records: List<Record> = listOf(),
    val searchCount: Boolean = false,
    val size: Int = 0,
    val total: Int = 0
)
