package com.dortavo.zhongzhiedu.model.bean

/**
 * 章节
 */
data class ChapterBean(
        val coursePackageId: Int? = null,
        val createTime: String? = null,
        val id: Int? = null,
        val practiceNum: Int? = null,
        val sectionName: String? = null,
        val sectionNum: String? = null,
        val examType: String? = null,
        val questionNum: String? = null,
        val updateTime: String? = null,
        val boolPass: String? = null
)
