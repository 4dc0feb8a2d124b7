/*
 * Parses a response whose data is a BaseBeanList of StudyPlanListBean.
 */
package com.dortavo.zhongzhiedu.http

import com.dortavo.zhongzhiedu.model.bean.StudyPlanListBean

class StudyPlanListParser:ResponseParser<BaseBeanList<StudyPlanListBean>>()
