/*
 * Holds three counts, each defaulting to zero when not supplied.
 */
package com.dortavo.zhongzhiedu.model.bean

data class ErrorQuestionNumBean(
    val answerNum: Int = 0,
    val errorNum: Int = 0,
    val todayErrorNum: Int = 0
)
