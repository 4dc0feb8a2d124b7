/*
 * Holds a paged list payload: a total count, the items, and two optional identifiers.
 */
package com.dortavo.zhongzhiedu.http

data class BaseBeanList<T>(
        var total: Int,
        var list: List<T>,
        var id :String ?= null,
        var indexId :String ?= null
)
