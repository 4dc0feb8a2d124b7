/*
 * Parses a response whose data field is a list of ExerciseBean.
 */
package com.dortavo.zhongzhiedu.http

import com.dortavo.zhongzhiedu.model.bean.ExerciseBean

class QuestionRecordGetParser:ResponseParserList<ExerciseBean>()
