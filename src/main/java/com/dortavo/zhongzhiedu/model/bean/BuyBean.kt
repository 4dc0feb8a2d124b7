package com.dortavo.zhongzhiedu.model.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 课程购买回调
 */
@Parcelize
data class BuyBean(
        val buyTime: String,
        val coursePackageId: Int,
        val createTime: String? = null,
        val id: Int,
        val updateTime: String? = null,
        val userId: Int,
        val gold: Int
) : Parcelable
