package com.dortavo.zhongzhiedu.model.bean

/**
 * 版本更新接口响应数据
 */
data class VersionBean(
        /**
         * 下载地址
         */
        val downloadUrl: String?,
        val id: Int?,
        /**
         * 状态
         *0:非强制升级1:强制升级
         */
        val status: Int?,
        /**
         * 类型
         */
        val type: Int?,
        /**
         * 版本名
         */
        val versionName: String?,
        /**
         * 版本号
         */
        val versionNo: Int?,
        val content: String?
) {
    // 是否强制更新
    val isForce: Boolean
        get() = status == 1
}
