/*
 * Pairs a question id with an answer, both mutable and nullable.
 */
package com.dortavo.zhongzhiedu.model.bean

data class SubmitAnswerVo(
    var  questionId:Int?=null,
    var  userAnswer:String? = null,
)
