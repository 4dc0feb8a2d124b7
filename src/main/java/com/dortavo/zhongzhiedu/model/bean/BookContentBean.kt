/*
 * Holds one commodity record (coin price, stock, order count, sort value, attachments), with every
 * field nullable and defaulting to null.
 */
package com.dortavo.zhongzhiedu.model.bean

data class BookContentBean(
        val coinPrice: Int? = null,
        val commodityAttachementVOS: List<CommodityAttachementVOS>? = null,
        val createTime: String? = null,
        val id: Int? = null,
        val introduction: String? = null,
        val name: String? = null,
        val orderCount: Int? = null,
        val sort: Int? = null,
        val stock: Int? = null,
        val updateTime: String? = null
)
