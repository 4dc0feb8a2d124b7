/*
 * Classification record with required id, name and introduce, optional cover paths, and a mutable
 * check flag.
 */
package com.dortavo.zhongzhiedu.model.bean

data class IndexClassifyBean(
    val id: Int,
    val introduce: String,
    val name: String,
    val examCoverPath: String? = null,
    val coverPath: String? = null,
    var check: Boolean
)
