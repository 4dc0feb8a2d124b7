/*
 * Holds one answer submission, linking a course package, section and question to the submitted
 * answers; every field is mutable and defaults to null, so callers can fill it in step by step.
 */
package com.dortavo.zhongzhiedu.model.bean

/**
 * 答题数据
 */
data class AnswerBean(
    /**
     * 课程包ID
     */
     var coursePackageId: Int? = null,
    /**
     * 课程小节ID
     */
     var courseQuestionSectionId: String? = null,
    /**
     * 课程ID
     */
     var indexId: Int? = null,
    /**
     * 课程名字
     */
     var jobId: String? = null,
    /**
     * 视频时长（指：播放到的时长）
     */
     var duration: String? = null,
    /**
     * 主键（有值为 编辑）
     */
     var id: Int? = null,
    /**
     * 题目类型（1：单选；2：多选；3：填空；4：判断; 5:主观题; 6:阅读理解）
     */
     var questionType: String? = null,
    /**
     * 是否错题集：true 是错题集 false 不是错题集
     */
     var boolErrorQuestion: String? = null,
    var submitAnswerVos: List<SubmitAnswerVo>? = null,
) {
    /**
     * Leaves out jobId, questionType and boolErrorQuestion, so two beans that differ only in those
     * fields print identically.
     */
    override fun toString(): String {
        return "AnswerBean(coursePackageId=$coursePackageId, courseQuestionSectionId=$courseQuestionSectionId, indexId=$indexId, duration=$duration, id=$id, submitAnswerVos=$submitAnswerVos)"
    }
}
