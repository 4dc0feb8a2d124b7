/*
 * Holds an item's read-only fields plus one mutable isCheck flag, false by default.
 */
package com.dortavo.zhongzhiedu.model.bean

/**
 * isCheck sits in the constructor, so equals and hashCode include it.
 */
data class DirBean(
    val chapterId: Int,
    val coursePackageId: Int,
    val coverPath: String,
    val createTime: String,
    val duration: Float,
    val filePath: String,
    val freeDuration: Int,
    val h5Link: String,
    val id: Int,
    val isFree: Int,
    val isH5: Int,
    val name: String,
    val sort: Int,
    val updateTime: String,
    val videoId: String,
    var isCheck: Boolean = false
)
