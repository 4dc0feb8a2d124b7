/*
 * Immutable holder for one order-like record with payment, recipient contact, timestamps and
 * attachment list, where every field is optional.
 */
package com.dortavo.zhongzhiedu.model.bean

/**
 * Every property defaults to null, so absent values stay null and a no-argument instance is
 * possible.
 */
data class MyBookBean(
    val commodityAttachementVOS: List<CommodityAttachementVOS>?=null,
    val commodityInfoId: Int?=null,
    val createTime: String?=null,
    val id: Int?=null,
    val name: String?=null,
    val payTotal: Int?=null,
    val payType: String?=null,
    val receiveAddress: String?=null,
    val receiveName: String?=null,
    val receivePhone: String?=null,
    val remarks: String?=null,
    val updateTime: String?=null,
    val userId: Int?=null
)
