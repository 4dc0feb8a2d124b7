/*
 * Banner record whose fields are all nullable with null defaults except localpic, a mutable var
 * defaulting to 0 that can be reassigned after construction.
 */
package com.dortavo.zhongzhiedu.model.bean

data class IndexBannerBean(
    val bannerType: Int? = null,
    val createTime: String? = null,
    val fileId: Int? = null,
    val id: Int? = null,
    val imgPath: String? = null,
    val imgUrl: String? = null,
    val jumpUrl: String? = null,
    val name: String? = null,
    val sort: Int? = null,
    val updateTime: String? = null,
    val pathType: String? = null,
    var localpic: Int? = 0
)
