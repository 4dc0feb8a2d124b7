/*
 * Immutable record of a named child entry, with only the check flag reassignable.
 */
package com.dortavo.zhongzhiedu.model.bean

data class IndexClassifyChildBean(
    val id: Int,
    val introduction: String,
    val jobId: Int,
    val name: String,
    val shortName: String,
    var check: Boolean
)
