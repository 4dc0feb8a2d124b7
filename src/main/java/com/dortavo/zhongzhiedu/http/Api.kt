/*
 * Wraps the server's HTTP endpoints as suspend functions on a single object. Each call builds one
 * RxHttp request (form POST, query GET or JSON POST), attaches its parameters, parses the reply
 * with toResponse or toResponseList into the type named in its signature, and suspends in await
 * until the result or an error arrives. The methods keep no state and none calls another, so they
 * can run in any order from any coroutine; what they share is the pageSize constant and the paging
 * fields that list calls send. Failures reach the caller as exceptions from await, except in
 * requestVersion, which uses tryAwait and returns null. Optional arguments are usually left out of
 * the request by comparing them with a default or sentinel value (0, -1, blank) before adding
 * them.
 */
package com.dortavo.zhongzhiedu.http

import com.android.peiwan.model.bean.RechargeListBean
import com.dortavo.zhongzhiedu.model.bean.AddressBean
import com.dortavo.zhongzhiedu.model.bean.AlipayBean
import com.dortavo.zhongzhiedu.model.bean.AnswerBean
import com.dortavo.zhongzhiedu.model.bean.AppStartBean
import com.dortavo.zhongzhiedu.model.bean.BookContentBean
import com.dortavo.zhongzhiedu.model.bean.BuyBean
import com.dortavo.zhongzhiedu.model.bean.ChapterBean
import com.dortavo.zhongzhiedu.model.bean.CheckPhoneBean
import com.dortavo.zhongzhiedu.model.bean.Commodity
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.bean.CourseBean
import com.dortavo.zhongzhiedu.model.bean.CourseCommentBean
import com.dortavo.zhongzhiedu.model.bean.CourseContentBean
import com.dortavo.zhongzhiedu.model.bean.DirBean
import com.dortavo.zhongzhiedu.model.bean.ErrorQuestionNumBean
import com.dortavo.zhongzhiedu.model.bean.ExerciseBean
import com.dortavo.zhongzhiedu.model.bean.FileBean
import com.dortavo.zhongzhiedu.model.bean.GroupPersonBean
import com.dortavo.zhongzhiedu.model.bean.HistorySearchBean
import com.dortavo.zhongzhiedu.model.bean.IndexBannerBean
import com.dortavo.zhongzhiedu.model.bean.IndexClassifyBean
import com.dortavo.zhongzhiedu.model.bean.IndexClassifyChildBean
import com.dortavo.zhongzhiedu.model.bean.InviteBean
import com.dortavo.zhongzhiedu.model.bean.KillTimeBean
import com.dortavo.zhongzhiedu.model.bean.LiveBean
import com.dortavo.zhongzhiedu.model.bean.LoginBean
import com.dortavo.zhongzhiedu.model.bean.MedalListBean
import com.dortavo.zhongzhiedu.model.bean.MyBookBean
import com.dortavo.zhongzhiedu.model.bean.MyCollectBean
import com.dortavo.zhongzhiedu.model.bean.MyCourseBean
import com.dortavo.zhongzhiedu.model.bean.MyQuestionBean
import com.dortavo.zhongzhiedu.model.bean.MyTeamBean
import com.dortavo.zhongzhiedu.model.bean.NoteBean
import com.dortavo.zhongzhiedu.model.bean.OnlineTestBean
import com.dortavo.zhongzhiedu.model.bean.PlayBean
import com.dortavo.zhongzhiedu.model.bean.PlayTimeBean
import com.dortavo.zhongzhiedu.model.bean.QrBean
import com.dortavo.zhongzhiedu.model.bean.QuesitonTypeBean
import com.dortavo.zhongzhiedu.model.bean.RankBean
import com.dortavo.zhongzhiedu.model.bean.RechargeDetailsListBean
import com.dortavo.zhongzhiedu.model.bean.SaleBean
import com.dortavo.zhongzhiedu.model.bean.SaleOrderBean
import com.dortavo.zhongzhiedu.model.bean.StudyPlanBean
import com.dortavo.zhongzhiedu.model.bean.StudyPlanListBean
import com.dortavo.zhongzhiedu.model.bean.TestResultBean
import com.dortavo.zhongzhiedu.model.bean.UserInfoBean
import com.dortavo.zhongzhiedu.model.bean.VersionBean
import com.dortavo.zhongzhiedu.model.bean.WeixinBean
import com.google.gson.Gson
import java.io.File
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.RxHttpFormParam
import rxhttp.wrapper.param.RxHttpJsonParam
import rxhttp.wrapper.param.RxHttpNoBodyParam

/**
 * Api is an object whose fields are all const values, so there is nothing to create or reset
 * before its methods are called.
 */
object Api {
    /**
     * This is a bare host with no path. None of the relative paths below are joined to it inside
     * this object.
     */
    const val BASE_URL = "https://api-public.courses.example"
    /**
     * This is the same host as the absolute address that requestAppStart fetches. That address is
     * written out in full there rather than built from this constant.
     */
    const val BASE_URL_H5 = "https://static.courses.example"
    /**
     * These are course level codes. Their values run 1, 2, 3, 4 and then 6; there is no constant
     * for 5.
     */
    const val COURSE_LEVEL_FEATURED = 1//精选
    const val COURSE_LEVEL_RECOMMEND = 2//推荐
    const val COURSE_LEVEL_SINGLE = 3//单科讲座
    const val COURSE_LEVEL_FREE = 4//免费专区
    const val COURSE_LEVEL_TEAM = 6//成团
    const val CODE = 0
    /**
     * This is the shared page size for most list calls. requestDir uses 30, so changing this value
     * does not affect it.
     */
    const val pageSize = 12


    //首页轮播图
    suspend fun requestIndexBanner(bannerType: Int): BaseBeanList<IndexBannerBean> {
        // bannerType is forwarded unchanged. The reply is parsed as the list wrapper of banner
        // beans.
        return RxHttp.postForm("/homePage/banner/list")
            .add("bannerType", bannerType)
            .toResponse<BaseBeanList<IndexBannerBean>>()
            .await()
    }

    //课程  首页主要信息
    suspend fun requestCourse(): CourseBean {
        // Sends an empty form. The home page data comes back as one CourseBean rather than as a
        // paged list.
        return RxHttp.postForm("/homePage/index")
            .toResponse<CourseBean>()
            .await()
    }

    //首页列表
    suspend fun requestList(
        pageNum: Int,
        type: Int? = 0,
        playType: Int = 0,
        liveType: Int = 0,
        majorId: Int = 0,
        jobId: Int = 0,
        name: String = ""
    ): BaseBeanList<Course> {
        // Builds the filters in two stages. The apply block adds each filter only when it differs
        // from 0 (or, for name, when it is non-empty), and then liveType, pageNum and pageSize are
        // always appended. For example, requestList(2, majorId = 5) sends majorId=5, liveType=0,
        // pageNum=2 and pageSize=12, with no type, playType, jobId or name.
        return RxHttp.postForm("/coursePackage/list")
            .apply {
                // type is nullable but is compared with 0. A null type is not equal to 0, so it is
                // added to the form as a null value, while the default 0 leaves the field out
                // entirely.
                if (type != 0) {
                    add("type", type)
                }
                if (majorId != 0) {
                    add("majorId", majorId)
                }
                if (playType != 0) {
                    add("playType", playType)
                }
                if (jobId != 0) {
                    add("jobId", jobId)
                }
                // count() > 0 lets any non-empty string through, including one made only of
                // spaces. requestSavePersonalInfo differs here because it skips blank values.
                if (name.count() > 0) {
                    add("name", name)
                }
            }
            .add("liveType", liveType)
            .add("pageNum", pageNum)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<Course>>()
            .await()
    }


    //首页列表
    suspend fun requestLists(
        pageNum: Int,
        playType: Int = 0,
        jobId: String = ""
    ): BaseBeanList<Course> {
        // Uses the same endpoint as requestList, but every field is sent unconditionally. With the
        // defaults, playType=0 and an empty jobId still go out instead of being omitted, and jobId
        // is a String here.
        return RxHttp.postForm("/coursePackage/list")
            .add("pageNum", pageNum)
            .add("playType", playType)
            .add("jobId", jobId)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<Course>>()
            .await()
    }

    //课程课程包下子目录
    suspend fun requestDir(id: Int?, pageNum: Int): BaseBeanList<DirBean> {
        // id is nullable and is added without a check.
        return RxHttp.postForm("/coursePackage/section/list")
            .add("id", id)
            .add("pageNum", pageNum)
            .add("pageSize", 30)
            .toResponse<BaseBeanList<DirBean>>()
            .await()
    }

    //课程评论
    suspend fun requestUserComment(
        courseId: Int?
    ): BaseBeanList<CourseCommentBean> {
        // Only the first page is ever requested, because current is fixed at 1. No page size is
        // sent with it.
        return RxHttp.postForm("/comment/getCommentList")
            .add("courseId", courseId)
            .add("current", 1)
            .toResponse<BaseBeanList<CourseCommentBean>>()
            .await()
    }

    //课程新增评论
    suspend fun requestAddComment(
        courseId: String,
        content: String,
        score: Int
    ): String {
        // courseId is a String here, whereas requestUserComment takes it as Int?. score is sent as
        // given; this method does no range check on it.
        return RxHttp.postForm("/comment/sendComment")
            .add("content", content)
            .add("courseId", courseId)
            .add("score", score)
            .toResponse<String>()
            .await()
    }

    //考试大分类
    suspend fun requestIndexClassifyName(): BaseBeanList<IndexClassifyBean> {
        return RxHttp.postForm("/major/bigList")
            .toResponse<BaseBeanList<IndexClassifyBean>>()
            .await()
    }

    //考试小分类
    suspend fun requestIndexClassifyChildName(id: Int? = 0): BaseBeanList<IndexClassifyChildBean> {
        // The id argument is sent under the key jobId, and only when it is not 0. The default 0
        // sends no jobId at all. Null is unequal to 0, so a null id is added as a null value.
        return RxHttp.postForm("/major/list")
            .apply {
                if (id != 0) {
                    add("jobId", id)
                }
            }
            .toResponse<BaseBeanList<IndexClassifyChildBean>>()
            .await()
    }

    //检查号码
    suspend fun requestCheckPhone(num: String): CheckPhoneBean {
        // callingCode is fixed at 86 here and in the SMS, change phone, register and login calls.
        // Every phone-based request in this object therefore carries that one code.
        return RxHttp.postForm("/account/checkPhone")
            .add("phone", num)
            .add("callingCode", 86)
            .toResponse<CheckPhoneBean>()
            .await()
    }

    //发送验证码
    suspend fun requestSendSms(phoneNumber: String, smsType: String): LoginBean {
        // smsType is passed through as given. The reply is parsed as a LoginBean, the same type
        // that register and login return.
        return RxHttp.postForm("/sendSMS/sendByType")
            .add("phoneNumber", phoneNumber)
            .add("callingCode", 86)
            .add("smsType", smsType)
            .toResponse<LoginBean>()
            .await()
    }

    //更换手机号
    suspend fun requestChangePhone(phone: String, verificationCode: String) {
        // Returns nothing: the reply is parsed as Any and discarded. Only an exception thrown by
        // await tells the caller that the change failed.
        RxHttp.postForm("/userinfo/changePhone")
            .add("phone", phone)
            .add("callingCode", 86)
            .add("verificationCode", verificationCode)
            .toResponse<Any>()
            .await()
    }

    //注册
    suspend fun requestRegister(num: String, vercode: String): LoginBean {
        // Sends exactly the same fields as requestLogin; only the path differs.
        return RxHttp.postForm("/account/doRegister")
            .add("phone", num)
            .add("callingCode", 86)
            .add("verificationCode", vercode)
            .toResponse<LoginBean>()
            .await()
    }

    //登录
    suspend fun requestLogin(num: String, vercode: String): LoginBean {
        return RxHttp.postForm("/account/doLoginByPhone")
            .add("phone", num)
            .add("callingCode", 86)
            .add("verificationCode", vercode)
            .toResponse<LoginBean>()
            .await()
    }

    //课程详情
    suspend fun requestCourseContent(id: String): CourseContentBean {
        // The id is a String here, although several other course calls take Int?.
        return RxHttp.postForm("/coursePackage/getIntroduce")
            .add("id", id)
            .toResponse<CourseContentBean>()
            .await()
    }

    //书本列表
    suspend fun requestBookList(pageNum: Int): BaseBeanList<Commodity> {
        return RxHttp.postForm("/commodityInfo/list")
            .add("pageNum", pageNum)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<Commodity>>()
            .await()
    }

    //书本详情
    suspend fun requestBookContent(id: String): BookContentBean {
        return RxHttp.postForm("/commodityInfo/getIntroduce")
            .add("id", id)
            .toResponse<BookContentBean>()
            .await()
    }

    //限时抢购时间
    suspend fun requestKillTime(): BaseBeanList<KillTimeBean> {
        return RxHttp.postForm("/coursePackage/secondKillTime/list")
            .toResponse<BaseBeanList<KillTimeBean>>()
            .await()
    }

    //预约
    suspend fun requestMakeAppoint(boolMakeAppoint: Int, coursePackageId: Int): String {
        // boolMakeAppoint is sent as a plain Int. This method does not restrict its value.
        return RxHttp.postForm("/makeAppoint/bool")
            .add("boolMakeAppoint", boolMakeAppoint)
            .add("coursePackageId", coursePackageId)
            .toResponse<String>()
            .await()
    }

    //倒计时课程
    suspend fun requestKill(startTime: String, pageNum: Int): BaseBeanList<Course> {
        // startTime is passed through as a String without any parsing, next to the usual pageNum
        // and pageSize pair.
        return RxHttp.postForm("/coursePackage/secondKillCourse/list")
            .add("startTime", startTime)
            .add("pageNum", pageNum)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<Course>>()
            .await()
    }

    //拼团参与人
    suspend fun requestGroupPerson(id: Int?, pageNum: Int): BaseBeanList<GroupPersonBean> {
        return RxHttp.postForm("/group/groupPerson")
            .add("id", id)
            .add("pageNum", pageNum)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<GroupPersonBean>>()
            .await()
    }

    //播放视频
    suspend fun requestPlay(id: Int?): PlayBean {
        // Posts to the same endpoint as requestLive. The two methods differ only in the bean the
        // reply is parsed into.
        return RxHttp.postForm("/coursePackage/freeSectionPlayInchapter")
            .add("id", id)
            .toResponse<PlayBean>()
            .await()
    }

    //直播间
    suspend fun requestLive(id: Int?): LiveBean {
        // Sends a request identical to requestPlay's but parses the reply as a LiveBean instead of
        // a PlayBean.
        return RxHttp.postForm("/coursePackage/freeSectionPlayInchapter")
            .add("id", id)
            .toResponse<LiveBean>()
            .await()
    }

    //receiveInfoId 为 -1 时不传收货信息
    suspend fun requestGoldBuyGoods(
        id: Int?,
        type: Int,
        receiveInfoId: Int = -1
    ): BuyBean {
        // For example, requestGoldBuyGoods(7, 1) sends only id=7 and type=1.
        // requestGoldBuyGoods(7, 1, 3) also sends receiveInfoId=3. id is nullable and is added
        // unchecked.
        return RxHttp.postForm("/userBuyCourseRecord/goldBuyGoods")
            .apply {
                if (receiveInfoId != -1) {
                    add("receiveInfoId", receiveInfoId)
                }
            }
            .add("id", id)
            .add("type", type)
            .toResponse<BuyBean>()
            .await()
    }

    /**
     * Sends the given id under the key coursePackageId. The reply is parsed as the same BuyBean
     * that the gold purchase returns.
     */
    suspend fun requestCreateGroup(
        id: Int?
    ): BuyBean {
        return RxHttp.postForm("/userBuyCourseRecord/createGroup")
            .add("coursePackageId", id)
            .toResponse<BuyBean>()
            .await()
    }

    /**
     * Both ids are nullable and are added without checks. The reply uses the same BuyBean as
     * requestCreateGroup.
     */
    suspend fun requestJoinGroup(coursePackageId: Int?, userId: Int?): BuyBean {
        return RxHttp.postForm("/userBuyCourseRecord/joinGroup")
            .add("coursePackageId", coursePackageId)
            .add("userId", userId)
            .toResponse<BuyBean>()
            .await()
    }

    //播放章节视频
    suspend fun requestPlaySectionVideo(
        videoId: String,
        sectionId: String? = null
    ): PlayBean {
        // sectionId defaults to null and is still added to the form. This differs from the
        // optional fields elsewhere in this object, which are skipped when absent.
        return RxHttp.postForm("/coursePackage/playSectionVideo")
            .add("videoId", videoId)
            .add("sectionId", sectionId)
            .toResponse<PlayBean>()
            .await()
    }

    //章节练习
    suspend fun requestChapterExercise(
        pageNum: Int,
        coursePackageId: Int
    ): BaseBeanList<ChapterBean> {
        // This is the form POST variant of the chapter exercise list, keyed by coursePackageId.
        // requestChapterExerciseList uses the same path by GET and sends jobId instead.
        return RxHttp.postForm("/makeQuestion/chapterExercise/list")
            .add("coursePackageId", coursePackageId)
            .add("pageNum", pageNum)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<ChapterBean>>()
            .await()
    }

    //题型列表
    suspend fun requestQuestionType(
        coursePackageId: Int?,
        questionType: Int?,
        pageNum: Int
    ): BaseBeanList<QuesitonTypeBean> {
        // coursePackageId and questionType are nullable and go out unchecked. The path matches
        // requestQuestionTypeList, which uses GET with jobId and type.
        return RxHttp.postForm("/makeQuestion/questionType/list")
            .add("coursePackageId", coursePackageId)
            .add("pageNum", pageNum)
            .add("questionType", questionType)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<QuesitonTypeBean>>()
            .await()
    }

    //答题
    suspend fun requestQuestion(
        id: String,
        jobId: String
    ): BaseBeanList<ExerciseBean> {
        // Both identifiers are Strings sent as given. The questions come back in the BaseBeanList
        // wrapper.
        return RxHttp.postForm("/makeQuestion/chapterExercise/question/get")
            .add("id", id)
            .add("jobId", jobId)
            .toResponse<BaseBeanList<ExerciseBean>>()
            .await()
    }

    /**
     * Takes no arguments and sends an empty form. requestOnlineEvaluation differs here because it
     * names a course package and a page.
     */
    suspend fun requestQuestionByonline(
    ): BaseBeanList<ExerciseBean> {
        return RxHttp.postForm("/makeQuestion/onlineEvaluation/question/get")
            .toResponse<BaseBeanList<ExerciseBean>>()
            .await()
    }


    //按题型获取题目
    suspend fun requestquestionTypeGet(
        type: String,
        courseQuestionSectionId: String
    ): BaseBeanList<ExerciseBean> {
        // Uses GET, so type and courseQuestionSectionId travel as query parameters rather than in
        // a form body.
        return RxHttp.get("/makeQuestion/questionType/question/get")
            .add("type", type)
            .add("courseQuestionSectionId", courseQuestionSectionId)
            .toResponse<BaseBeanList<ExerciseBean>>()
            .await()
    }

    //获取每日一练
    suspend fun requestEveryDateGet(
        questionType: String,
        jobId: String
    ): BaseBeanList<ExerciseBean> {
        // Also a GET, with both values passed through as Strings.
        return RxHttp.get("/makeQuestion/everyDate/question/get")
            .add("questionType", questionType)
            .add("jobId", jobId)
            .toResponse<BaseBeanList<ExerciseBean>>()
            .await()
    }

    //获取收藏
    suspend fun requestQuestionCollectGet(
        questionType: String,
        type: String,
        jobId: String
    ): BaseBeanList<ExerciseBean> {
        // All three filters are Strings sent as query parameters. Unlike requestCollect, this call
        // sends no section or question id.
        return RxHttp.get("/makeQuestion/questionType/questionCollect/get")
            .add("type", type)
            .add("jobId", jobId)
            .add("questionType", questionType)
            .toResponse<BaseBeanList<ExerciseBean>>()
            .await()
    }

    //答题记录
    suspend fun requestquestionRecordGet(
        id: String
    ): List<ExerciseBean> {
        // Parsed with toResponseList, so the reply is a plain List of questions. The other
        // question calls instead return the BaseBeanList wrapper.
        return RxHttp.postForm("/makeQuestion/questionType/questionRecord/get")
            .add("id", id)
            .toResponseList<ExerciseBean>()
            .await()
    }

    //收藏题目
    suspend fun requestCollect(
        boolCollect: String,
        questionType: String,
        jobId: String,
        questionId: String,
        id: String
    ): String {
        // The parameter named id is sent under courseQuestionSectionId. boolCollect is a String
        // flag that is passed through without this method checking its value.
        return RxHttp.postForm("/collec/question/bool")
            .add("boolCollect", boolCollect)
            .add("jobId", jobId)
            .add("questionType", questionType)
            .add("courseQuestionSectionId", id)
            .add("questionId", questionId)
            .toResponse<String>()
            .await()
    }

    //收藏课程
    suspend fun requestCollectCourse(
        boolCollect: Int?,
        coursePackageId: Int?
    ): String {
        // Both values are nullable Ints and go out unchecked. requestCollect, by contrast, takes
        // Strings for collecting questions.
        return RxHttp.postForm("/collec/bool")
            .add("boolCollect", boolCollect)
            .add("coursePackageId", coursePackageId)
            .toResponse<String>()
            .await()
    }

    //线上测评
    suspend fun requestOnlineEvaluation(
        coursePackageId: Int?,
        pageNum: Int? = 1
    ): OnlineTestBean {
        // pageNum defaults to 1 but is nullable, so a caller that passes null sends a null page.
        return RxHttp.postForm("/makeQuestion/onlineEvaluation")
            .add("coursePackageId", coursePackageId)
            .add("pageNum", pageNum)
            .toResponse<OnlineTestBean>()
            .await()
    }

    //提交结果
    suspend fun requestSubmit(obj: AnswerBean): TestResultBean {
        // The bean is serialized to a JSON string by a new Gson instance, and that string is
        // handed to addAll to build the body. requestEveryDateSubmit and requestOnlineSubmit
        // repeat this exactly; only the path differs.
        return RxHttp.postJson("/makeQuestion/chapterExercise/question/submit")
            .addAll(Gson().toJson(obj))
            .toResponse<TestResultBean>()
            .await()
    }

    //提交结果  每日一练
    suspend fun requestEveryDateSubmit(obj: AnswerBean): TestResultBean {
        return RxHttp.postJson("/makeQuestion/everyDate/question/submit")
            .addAll(Gson().toJson(obj))
            .toResponse<TestResultBean>()
            .await()
    }

    //提交结果  线上测评
    suspend fun requestOnlineSubmit(obj: AnswerBean): TestResultBean {
        return RxHttp.postJson("/makeQuestion/onlineEvaluation/question/submit")
            .addAll(Gson().toJson(obj))
            .toResponse<TestResultBean>()
            .await()
    }

    //获取充值列表
    suspend fun requestListRechargeInfo(): RechargeListBean {
        // type is fixed at the string "0". requestAlipay and requestWeixinpay send the same value.
        return RxHttp.get("/recharge/listRechargeInfo")
            .add("type", "0")
            .toResponse<RechargeListBean>()
            .await()
    }

    //支付宝支付
    suspend fun requestAlipay(itemId: String): AlipayBean {
        // Creates an order for itemId, and the reply is parsed as an AlipayBean. requestWeixinpay
        // posts the same two fields to the wxpay path.
        return RxHttp.postForm("/recharge/alipay/createOrder")
            .add("itemId", itemId)
            .add("type", "0")
            .toResponse<AlipayBean>()
            .await()
    }

    //微信支付
    suspend fun requestWeixinpay(itemId: String): WeixinBean {
        return RxHttp.postForm("/recharge/wxpay/createOrder")
            .add("itemId", itemId)
            .add("type", "0")
            .toResponse<WeixinBean>()
            .await()
    }

    //充值明细列表
    suspend fun requestRechargeDetail(pageNum: String): BaseBeanList<RechargeDetailsListBean> {
        // pageNum is taken as a String here.
        return RxHttp.get("/recharge/listBill")
            .add("pageNum", pageNum)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<RechargeDetailsListBean>>()
            .await()
    }

    //历史搜索
    suspend fun requestHistorySearch(pageNum: Int = 1): BaseBeanList<HistorySearchBean> {
        // pageNum defaults to 1, so calling this with no argument loads the first page of pageSize
        // entries.
        return RxHttp.get("/search/getHistorySearch")
            .add("pageNum", pageNum)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<HistorySearchBean>>()
            .await()
    }

    //我的团队
    suspend fun requestTeam(pageNum: Int): BaseBeanList<MyTeamBean> {
        return RxHttp.get("/distributionCore/myTeam")
            .add("pageNum", pageNum)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<MyTeamBean>>()
            .await()
    }

    //我的邀请码
    suspend fun requestInvite(): InviteBean {
        return RxHttp.get("/distributionCore/myTeamInvite")
            .toResponse<InviteBean>()
            .await()
    }

    //获取二维码
    suspend fun requestQr(type: Int, id: Int = -1): QrBean {
        // id uses -1 as its sentinel. With the default, only type is sent; otherwise id is added
        // as well. For example, requestQr(2) sends type=2, and requestQr(2, 15) sends id=15 and
        // type=2.
        return RxHttp.get("/weiXinMinApp/getUnlimited")
            .apply {
                if (id != -1) {
                    add("id", id)
                }
            }
            .add("type", type)
            .toResponse<QrBean>()
            .await()
    }

    //分销
    suspend fun requestSale(): SaleBean {
        return RxHttp.get("/distributionCore/index")
            .toResponse<SaleBean>()
            .await()
    }

    //分销订单
    suspend fun requestDistributionOrder(pageNum: Int): BaseBeanList<SaleOrderBean> {
        // level is fixed at 1, so this method can only request distribution orders at that level.
        return RxHttp.get("/distributionCore/order")
            .add("level", 1)
            .add("pageNum", pageNum)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<SaleOrderBean>>()
            .await()
    }

    //保存邀请码
    suspend fun requestSaveInviteCode(inviteCode: String) {
        // The reply is parsed as Any and dropped. Success shows only in await returning without an
        // exception.
        RxHttp.postForm("/userinfo/saveInviteCode")
            .add("inviteCode", inviteCode)
            .toResponse<Any>()
            .await()
    }

    //用户信息
    suspend fun requestUserInfo(): UserInfoBean {
        return RxHttp.get("/userinfo/getPersonalInfo")
            .toResponse<UserInfoBean>()
            .await()
    }

    //上传文件
    suspend fun requestUpFile(fileList: List<File>): List<FileBean> {
        // Each file gets its own part, named by its position: a list of three sends file0, file1
        // and file2. An empty list adds no parts and posts an empty form. The reply is read with
        // toResponseList as a List of FileBean.
        return RxHttp.postForm("/staticFile/upload")
            .apply {
                fileList.forEachIndexed { i, file ->
                    addFile("file$i", file)
                }
            }
            .toResponseList<FileBean>()
            .await()
    }

    //反馈意见
    suspend fun requestFeedback(describe: String, filePaths: String) {
        // The reply is parsed as Unit, so the chain's result matches the function's Unit return
        // type. filePaths is a single String, so any paths arrive already combined into one value.
        return RxHttp.postForm("/feedback/submitFeedBack")
            .add("describe", describe)
            .add("filePaths", filePaths)
            .toResponse<Unit>()
            .await()
    }

    //我的问答

    suspend fun requestMyquestion(questionType: Int, pageNum: Int): BaseBeanList<MyQuestionBean> {
        return RxHttp.postForm("/userinfo/my/question")
            .add("questionType", questionType)
            .add("pageNum", pageNum)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<MyQuestionBean>>()
            .await()
    }

    //我的课程
    suspend fun requestMyCourse(
        playType: Int,
        pageNum: Int,
        jobId: String = ""
    ): BaseBeanList<MyCourseBean> {
        // jobId defaults to an empty string and is always sent, so even the default adds an empty
        // jobId field.
        return RxHttp.postForm("/userinfo/my/course")
            .add("playType", playType)
            .add("pageNum", pageNum)
            .add("jobId", jobId)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<MyCourseBean>>()
            .await()
    }

    //我的图书
    suspend fun requestMyBook(pageNum: Int): BaseBeanList<MyBookBean> {
        return RxHttp.postForm("/userinfo/my/goods")
            .add("pageNum", pageNum)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<MyBookBean>>()
            .await()
    }

    //我的收藏
    suspend fun requestMyCollect(pageNum: Int, playType: Int): BaseBeanList<MyCollectBean> {
        // A playType of 0 is replaced by null before it is added, so 0 itself is never sent. Any
        // other value goes out unchanged.
        return RxHttp.postForm("/userinfo/my/collect")
            .add("pageNum", pageNum)
            .add("pageSize", pageSize)
            .add("playType", if (playType == 0) null else playType)
            .toResponse<BaseBeanList<MyCollectBean>>()
            .await()
    }

    //保存用户信息
    suspend fun requestSavePersonalInfo(
        avatarPath: String? = "",
        nickName: String? = "",
        answerNum: String? = "",
        openId: String? = "",
        unionId: String? = ""
    ) {
        // Each field is added only when it is non-null and not blank, so null, empty strings and
        // whitespace are all left out. For example, requestSavePersonalInfo(avatarPath = " ",
        // nickName = "abc") sends only nickName. As a result, this call cannot set a field to an
        // empty value, and with all defaults it posts an empty form.
        RxHttp.postForm("/userinfo/savePersonalInfo")
            .apply {
                if (!avatarPath.isNullOrBlank()) {
                    add("avatarPath", avatarPath)
                }
                if (!nickName.isNullOrBlank()) {
                    add("nickName", nickName)
                }
                if (!answerNum.isNullOrBlank()) {
                    add("answerNum", answerNum)
                }
                if (!openId.isNullOrBlank()) {
                    add("openId", openId)
                }
                if (!unionId.isNullOrBlank()) {
                    add("unionId", unionId)
                }
            }
            .toResponse<Any>()
            .await()
    }

    //版本更新
    suspend fun requestVersion(): VersionBean? {
        // tryAwait turns a failed request into null instead of throwing. That is why the return
        // type is nullable and callers must handle null. type is fixed at "1".
        return RxHttp.get("/version/update")
            .add("type", "1")
            .toResponse<VersionBean>()
            .tryAwait()
    }

    //收货地址列表
    suspend fun requestAddress(pageNum: Int): BaseBeanList<AddressBean> {
        // Only pageNum is sent, with no pageSize, so this method does not set the page length.
        return RxHttp.get("/userReceiveInfo/list")
            .add("pageNum", pageNum)
            .toResponse<BaseBeanList<AddressBean>>()
            .await()
    }

    /**
     * Fetches an absolute URL instead of a relative path. The caller's CacheMode decides how
     * RxHttp combines its cache with the network for this request.
     */
    suspend fun requestAppStart(mode: CacheMode): BaseBeanList<AppStartBean> {
        return RxHttp.get("https://static.courses.example/app-start")
            .setCacheMode(mode)
            .toResponse<BaseBeanList<AppStartBean>>()
            .await()
    }

    //id 为 -1 时新增，否则更新
    suspend fun requestAddressUpdate(
        id: Int,
        receiveAddress: String,
        receiveArea: String,
        receiveName: String,
        receivePhone: String
    ) {
        // boolDefault is always 1, so every address saved or updated here is flagged as default.
        // For example, requestAddressUpdate(-1, ...) sends no id, while requestAddressUpdate(4,
        // ...) sends id=4.
        RxHttp.postForm("/userReceiveInfo/saveOrUpdate")
            .apply {
                if (id != -1) {
                    add("id", id)
                }
            }
            .add("boolDefault", 1)
            .add("receiveAddress", receiveAddress)
            .add("receiveArea", receiveArea)
            .add("receiveName", receiveName)
            .add("receivePhone", receivePhone)
            .toResponse<Any>()
            .await()
    }

    /**
     * Uses GET with the id as a query parameter. The reply is parsed as Any and discarded.
     */
    suspend fun requestAddressDafault(id: Int) {
        RxHttp.get("/userReceiveInfo/setDefault")
            .add("id", id)
            .toResponse<Any>()
            .await()
    }

    /**
     * Has the same shape as requestAddressDafault: a GET with id, the reply dropped, and failure
     * shown only as an exception.
     */
    suspend fun requestAddressDel(id: Int) {
        RxHttp.get("/userReceiveInfo/remove")
            .add("id", id)
            .toResponse<Any>()
            .await()
    }

    /**
     * playCurrentTime is nullable and is added as given. requestVideoGet queries the same
     * playVideo area by videoId.
     */
    suspend fun requestVideoUpdate(playCurrentTime: Int?, videoId: String): String {
        return RxHttp.postForm("/playVideo/update")
            .add("playCurrentTime", playCurrentTime)
            .add("videoId", videoId)
            .toResponse<String>()
            .await()
    }

    suspend fun requestVideoGet(videoId: String): PlayTimeBean {
        return RxHttp.get("/playVideo/get")
            .add("videoId", videoId)
            .toResponse<PlayTimeBean>()
            .await()
    }

    /**
     * Parsed with toResponse<List<FileBean>> rather than toResponseList as in requestUpFile; both
     * yield a List<FileBean>.
     */
    suspend fun requestFileList(coursePackageId: String): List<FileBean> {
        return RxHttp.postForm("/CollectWare/list")
            .add("coursePackageId", coursePackageId)
            .toResponse<List<FileBean>>()
            .await()
    }

    suspend fun requestFile(id: String): FileBean {
        return RxHttp.get("/CollectWare/get")
            .add("id", id)
            .toResponse<FileBean>()
            .await()
    }

    suspend fun requestNoteList(
        coursePackageId: String,
        pageNum: Int,
        status: String? = null
    ): NoteBean {
        // This endpoint pages with "current" and "size" instead of pageNum and pageSize; status is
        // sent only when given.
        return RxHttp.get("/collectNote/list")
            .add("coursePackageId", coursePackageId)
            .add("current", pageNum)
            .add("size", pageSize)
            .add("status", status, status != null)
            .toResponse<NoteBean>()
            .await()
    }

    /**
     * Both fields are Strings sent as given, and the reply is parsed as a String.
     */
    suspend fun requestNoteAdd(coursePackageId: String, content: String): String {
        return RxHttp.postForm("/collectNote/add")
            .add("coursePackageId", coursePackageId)
            .add("content", content)
            .toResponse<String>()
            .await()
    }

    /**
     * The note is identified only by its id. The reply is parsed as a String.
     */
    suspend fun requestNoteDel(id: String): String {
        return RxHttp.postForm("/collectNote/delete")
            .add("id", id)
            .toResponse<String>()
            .await()
    }

    //是否有学习计划
    suspend fun requestIsStudyPlan(): String {
        // The answer comes back as a String, not a Boolean, so the caller has to interpret its
        // content.
        return RxHttp.get("/studyPlan/bool")
            .toResponse<String>()
            .await()
    }

    //学习计划列表
    suspend fun requestStudyPlanList(): BaseBeanList<StudyPlanListBean> {
        // type is fixed at "0".
        return RxHttp.get("/studyPlan/list")
            .add("type", "0")
            .toResponse<BaseBeanList<StudyPlanListBean>>()
            .await()
    }

    suspend fun requestStudyPlanBuyCourse(): BaseBeanList<StudyPlanBean> {
        return RxHttp.get("/studyPlan/buyCourse")
            .toResponse<BaseBeanList<StudyPlanBean>>()
            .await()
    }

    suspend fun requestStudyPlanCreate(
        coursePackageId: String,
        hours: String,
        makeNum: String,
        week: String
    ): String {
        // All four plan fields are Strings sent as given, with no parsing or range check in this
        // method.
        return RxHttp.postForm("/studyPlan/save")
            .add("coursePackageId", coursePackageId)
            .add("hours", hours)
            .add("makeNum", makeNum)
            .add("week", week)
            .toResponse<String>()
            .await()
    }

    suspend fun requestStudyPlanDel(id: String): String {
        return RxHttp.postForm("/studyPlan/delete")
            .add("id", id)
            .toResponse<String>()
            .await()
    }

    /**
     * The parameter named id is sent under jobId. This is the GET counterpart to
     * requestChapterExercise's path, which uses coursePackageId instead.
     */
    suspend fun requestChapterExerciseList(id: String, pageNum: Int): BaseBeanList<ChapterBean> {
        return RxHttp.get("/makeQuestion/chapterExercise/list")
            .add("jobId", id)
            .add("pageNum", pageNum)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<ChapterBean>>()
            .await()
    }

    suspend fun requestQuestionTypeList(
        jobId: String,
        type: String,
        pageNum: Int
    ): BaseBeanList<ChapterBean> {
        // All three values go out as query parameters, and the reply is parsed as ChapterBean
        // entries, like the chapter exercise list.
        return RxHttp.get("/makeQuestion/questionType/list")
            .add("jobId", jobId)
            .add("type", type)
            .add("pageNum", pageNum)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<ChapterBean>>()
            .await()
    }

    //错题
    //错题数量
    suspend fun requestErrorQuestionGet(jobId: String): ErrorQuestionNumBean {
        return RxHttp.get("/makeQuestion/errorQuestion/get")
            .add("jobId", jobId)
            .toResponse<ErrorQuestionNumBean>()
            .await()
    }

    //我的勋章
    suspend fun requestMedalList(jobId: String): BaseBeanList<MedalListBean> {
        // pageNum is fixed at 1, so only the first pageSize (12) medals can be fetched through
        // this method.
        return RxHttp.get("/userinfo/medal/list")
            .add("jobId", jobId)
            .add("pageNum", 1)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<MedalListBean>>()
            .await()
    }

    //考生排行榜
    suspend fun requestRankingList(pageNum: Int): BaseBeanList<RankBean> {
        return RxHttp.get("/userinfo/ranking/list")
            .add("pageNum", pageNum)
            .add("pageSize", pageSize)
            .toResponse<BaseBeanList<RankBean>>()
            .await()
    }

    //更新极光id
    suspend fun requestUpdateOrAddAuroraId(auroraId: String): String {
        // Sends the given id as a form field, and the reply is parsed as a String.
        return RxHttp.postForm("/userinfo/updateOrAddAuroraId")
            .add("auroraId", auroraId)
            .toResponse<String>()
            .await()
    }

    //清空记录
    suspend fun requestClear(id: String): String {
        // Posts the id to the clear path in the same questionRecord area that
        // requestquestionRecordGet reads from.
        return RxHttp.postForm("/makeQuestion/questionType/questionRecord/clear")
            .add("id", id)
            .toResponse<String>()
            .await()
    }
}
