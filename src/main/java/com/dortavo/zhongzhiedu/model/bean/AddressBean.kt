/*
 * Holds one delivery address with all fields nullable and defaulting to null; @Parcelize generates
 * its Parcelable code for passing in Bundles or Intents.
 */
package com.dortavo.zhongzhiedu.model.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AddressBean(
    val boolDefault: Int? = null,
    val createTime: String? = null,
    val id: Int? = null,
    val receiveAddress: String? = null,
    val receiveArea: String? = null,
    val receiveName: String? = null,
    val receivePhone: String? = null,
    val updateTime: String? = null,
    val userId: Int? = null
):Parcelable
