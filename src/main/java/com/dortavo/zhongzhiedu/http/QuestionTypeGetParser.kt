/*
 * Parses a response whose data is a BaseBeanList of ExerciseBean.
 */
package com.dortavo.zhongzhiedu.http

import com.dortavo.zhongzhiedu.model.bean.ExerciseBean

class QuestionTypeGetParser:ResponseParser<BaseBeanList<ExerciseBean>>()
