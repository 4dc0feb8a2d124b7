/*
 * Parses a response whose data is a BaseBeanList of CourseCommentBean.
 */
package com.dortavo.zhongzhiedu.http

import com.dortavo.zhongzhiedu.model.bean.CourseCommentBean

class UserCommentParser:ResponseParser<BaseBeanList<CourseCommentBean>>()
