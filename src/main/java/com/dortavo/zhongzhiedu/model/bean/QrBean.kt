/*
 * Wraps one nullable string, which is null when not supplied.
 */
package com.dortavo.zhongzhiedu.model.bean

data class QrBean(
    val data: String? = null
)
