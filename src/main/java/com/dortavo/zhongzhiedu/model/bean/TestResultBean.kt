/*
 * Holds nullable answer counts, a duration string and fraction; being Parcelable, it can go into a
 * Bundle.
 */
package com.dortavo.zhongzhiedu.model.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Only jobId is mutable, so it can be set after construction.
 */
@Parcelize
data class TestResultBean(
    val answerIncorrectlyNum: Int? = null,
    val answerNum: Int? = null,
    val duration: String? = null,
    val fraction: Int? = null,
    val unAnsweredNum: Int? = null,
    var jobId: String? = null
) : Parcelable
