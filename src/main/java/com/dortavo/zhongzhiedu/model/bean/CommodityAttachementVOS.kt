/*
 * Plain holder for a file attached to a commodity, linked through commodityId; every field may be
 * null.
 */
package com.dortavo.zhongzhiedu.model.bean

data class CommodityAttachementVOS (
        val commodityId: Int?=null,
        val createTime: String?=null,
        val filePath: String?=null,
        val fileUrl: String?=null,
        val id: Int?=null,
        val updateTime: String?=null
)
