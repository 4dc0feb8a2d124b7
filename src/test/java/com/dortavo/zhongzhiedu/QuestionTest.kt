/*
 * Drives the question-bank tab and OnlineExerciseActivity sessions under Robolectric, with state
 * seeded on the server through submit and Api calls. Sessions are opened from the intents the
 * app's own startAction builds and loaded until the view model's question list is set. They are
 * then inspected through the pager, the right and wrong counters, and page fragments found by
 * their "type" index. Question types used here: "0" chapter practice, "2" and "3" sessions that
 * reopen at a saved index, "4" the mock exam and "5" the exam reached through
 * ExerciseInfoActivity. Taps in quick succession are separated by waitASecond where a screen
 * guards against repeated taps.
 */
package com.dortavo.zhongzhiedu

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.ui.exercise.ExerciseFragment1
import com.dortavo.zhongzhiedu.ui.exercise.ExerciseFragment1_1
import com.dortavo.zhongzhiedu.ui.exercise.ExerciseInfoActivity
import com.dortavo.zhongzhiedu.ui.exercise.ExerciseSelectActivity
import com.dortavo.zhongzhiedu.ui.exercise.OnlineExerciseActivity
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.SlidingTabLayout
import com.hjq.bar.TitleBar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Jobs 38–42: the question-bank tab, chapter practice, the sessions, answering and submitting, collect and clear. */
@RunWith(RobolectricTestRunner::class)
class QuestionTest : AppTest() {

    /**
     * In mock and exam sessions the title bar shows the countdown.
     */
    private fun Activity.title() = findViewById<TitleBar>(R.id.titleBar).titleView.text.toString()

    @Test
    fun questionBankTabShowsOneTabPerCategoryAndItsButtonsOpenTheScreens() {
        // No login here: the tab's category pages load without a user.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewGroup>(R.id.navigationBottom).getChildAt(1).performClick()
        val tab = main.supportFragmentManager.fragments.filterIsInstance<ExerciseFragment1>().single()
        waitUntil { tab.requireView().findViewById<ViewPager>(R.id.vp).adapter?.count == 2 }
        val tabs = tab.requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
        assertEquals(listOf("会计职称", "教师资格"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        // After the smart cast, id is ExerciseFragment1_1's own String property, so this selects
        // category 1's page.
        val page = await { tab.childFragmentManager.fragments.firstOrNull { it is ExerciseFragment1_1 && it.id == "1" }?.view }
        // Clicks a button and sums up the started intent as the class's simple name plus the id,
        // jobId, questionType and url extras that are set; listOfNotNull drops the absent ones.
        fun open(button: Int): String {
            page.findViewById<View>(button).performClick()
            val i = nextStarted(main)!!
            return listOfNotNull(i.component!!.className.substringAfterLast('.'), i.getStringExtra("id"), i.getStringExtra("jobId"),
                i.getStringExtra("questionType"), i.getStringExtra("url")).joinToString(" ")
        }
        assertEquals("ExerciseSelectActivity 1", open(R.id.textView56))
        assertEquals("OnlineExerciseActivity 1 2", open(R.id.textView64))
        assertEquals("OnlineExerciseActivity 1 3", open(R.id.textView57))
        assertEquals("OnlineExerciseActivity 1 4", open(R.id.textView65))
        assertEquals("ExerciseInfoActivity 1", open(R.id.textView55))
        assertEquals("ExerciseColletActivity 1", open(R.id.textView66))
        assertEquals("WebViewActivity http://static.exam-site.example/explain?id=1&from=0", open(R.id.textView69))
        assertEquals("WebViewActivity http://static.exam-site.example/explain?id=1&from=1", open(R.id.textView80))
    }

    @Test
    fun chapterPracticeListsTheChaptersAndOpensOneAtItsSavedQuestion() {
        login()
        // Saves an answer in chapter 12 with indexId 2, the position the session should reopen at.
        submit("0", "12", 2, 1201 to "[0]")
        val select = open<ExerciseSelectActivity>(started { ExerciseSelectActivity.startAction(it, "1") })
        val list = select.findViewById<RecyclerView>(R.id.recyclerView)
        val chapter = await { row(list, "第二章 资产") }
        // The row shows 3 questions and a practised count; the regex needs a first digit of 1 to
        // 9, so a count of zero fails.
        assertTrue(texts(chapter).toString(), "共计3题" in texts(chapter) && texts(chapter).any { Regex("[1-9]\\d*人练习过").matches(it) })
        chapter.findViewById<View>(R.id.textView68).performClick()
        val s = loaded(nextStarted(select))
        assertEquals("1 0 12", listOf(s.jobId, s.questionType, s.id).joinToString(" "))
        assertEquals(listOf(1201, 1202, 1203), s.ids)
        // The pager opens at index 2, the saved indexId, which is the third of 1201 to 1203.
        assertEquals(2, s.pager.currentItem)
    }

    @Test
    fun sessionsLoadTheirQuestionsResumeOrCountDownAndTheExamAsksForNameAndId() {
        login()
        // the answer card counts a stored answer on a page not opened yet as right or wrong
        submit("3", null, 0, runBlocking { Api.requestEveryDateGet("3", "1") }.list[5].id!! to "[0]")
        val card = session("1", "3")
        // The two counters add up to 1: the stored answer to the question at list index 5 is
        // counted before its page is opened.
        assertEquals(1, listOf(R.id.textView42, R.id.textView43).sumOf { card.findViewById<TextView>(it).text.toString().toInt() })
        submit("2", null, 3, runBlocking { Api.requestEveryDateGet("2", "1") }.list[0].id!! to "[0]")
        submit("3", null, 4, 1101 to "[0]")
        // Type 2 was saved at index 3 and type 3 at index 4; each session reopens there, with 5
        // and 6 questions, and shows the tab layout.
        for ((qt, size, index) in listOf(Triple("2", 5, 3), Triple("3", 6, 4))) {
            val s = session("1", qt)
            assertEquals("$qt: $size questions at $index", "$qt: ${s.viewModel.list.value!!.size} questions at ${s.pager.currentItem}")
            assertEquals(View.VISIBLE, s.findViewById<View>(R.id.tabLayout).visibility)
        }
        // The mock exam has 6 questions, a 60:00 countdown in the title and no tab layout.
        val mock = session("1", "4")
        assertEquals(6, mock.viewModel.list.value!!.size)
        assertEquals("60:00", mock.title())
        assertEquals(View.GONE, mock.findViewById<View>(R.id.tabLayout).visibility)

        val info = open<ExerciseInfoActivity>(started { ExerciseInfoActivity.startAction(it, null, "1") })
        val go = info.findViewById<View>(R.id.textView110)
        // The go button checks the name first and the id number second, with a toast for each;
        // waitASecond between taps gets past the repeated-tap guard.
        go.performClick()
        assertEquals("请输入姓名", toast())
        info.findViewById<TextView>(R.id.textView107).text = "张三"
        waitASecond()
        go.performClick()
        assertEquals("请输入身份证", toast())
        info.findViewById<TextView>(R.id.textView109).text = "110101199001011234"
        waitASecond()
        go.performClick()
        val exam = loaded(nextStarted(info))
        // Filling both fields opens the exam session: questionType 5, 6 questions, 60:00.
        assertEquals("5 6 60:00", "${exam.questionType} ${exam.viewModel.list.value!!.size} ${exam.title()}")
        assertEquals(View.GONE, exam.findViewById<View>(R.id.tabLayout).visibility)
    }

    @Test
    fun answeringMarksRightAndWrongAndTheServerScoresTheSubmittedSession() {
        login()
        val s = session("1", "0", id = "11")
        val right = s.findViewById<TextView>(R.id.textView42)
        val wrong = s.findViewById<TextView>(R.id.textView43)
        val single = page(s, 0)
        // A is right on the single-choice page: the counters read 1 and 0, a √ row appears and the
        // answer foot is shown. A second tap is refused with a toast.
        option(single, "A").performClick()
        assertEquals("1 0", "${right.text} ${wrong.text}")
        await { row(single.requireView().findViewById(R.id.byRecyclerView), "√") }
        assertEquals(View.VISIBLE, single.onlineExerciseAnswerFootView.visibility)
        option(single, "B").performClick()
        assertEquals("这道题已经做过了", toast())

        // Page 1 takes several answers and needs confirm: an empty confirm gives a toast, while A
        // plus B confirmed counts as wrong, giving 1 and 1.
        s.pager.currentItem = 1
        val multi = page(s, 1)
        val confirm = multi.onConfirmView!!.findViewById<View>(R.id.tv_confirm)
        confirm.performClick()
        assertEquals("请至少选择一个答案", toast())
        option(multi, "A").performClick()
        option(multi, "B").performClick()
        waitASecond()
        confirm.performClick()
        assertEquals("1 1", "${right.text} ${wrong.text}")

        val card = s.findViewById<RecyclerView>(R.id.bottomRecyclerView)
        // The answer card's cell "3" jumps to pager index 2.
        await { row(card, "3") }.performClick()
        assertEquals(2, s.pager.currentItem)
        val recite = s.findViewById<CommonTabLayout>(R.id.tabLayout).getTitleView(1)
        // The tab's title view has no listener of its own, so the walk goes up the parents to the
        // first one with a click listener and clicks it to select the second tab.
        generateSequence(recite as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val foot = page(s, 2).onlineExerciseAnswerFootView
        assertEquals(View.VISIBLE, foot.visibility)
        assertTrue(foot.findViewById<TextView>(R.id.tv_answer).text.matches(Regex("答案\\W*D")))
        assertTrue(foot.findViewById<TextView>(R.id.analysis).text.contains("权责发生制是会计基础"))
        foot.findViewById<View>(R.id.group).performClick()
        // The foot's group starts playback of the question's video, qv1103.
        assertEquals("qv1103", nextStarted(s)!!.getStringExtra("videoId"))

        // Submitting with the third page unanswered asks for confirmation; confirming finishes the
        // session and starts the result screen.
        s.findViewById<View>(R.id.tv_emit).performClick()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("题目还没有做完，确认提交吗?", ask.findViewById<TextView>(com.lxj.xpopup.R.id.tv_content).text.toString())
        ask.findViewById<View>(com.lxj.xpopup.R.id.tv_confirm).performClick()
        waitUntil { shadowOf(s).peekNextStartedActivity() != null }
        assertTrue(s.isFinishing)
        val result = open<Activity>(nextStarted(s))
        // One right answer scores 2, with 1 right, 1 wrong and 1 unanswered.
        assertEquals("2分", result.findViewById<TextView>(R.id.tv_num).text.toString())
        assertEquals(listOf("1\n答对题目", "1\n答错题目", "1\n未答题目"),
            listOf(R.id.tv_right, R.id.tv_error, R.id.tv_unfinish).map { result.findViewById<TextView>(it).text.toString() })
        assertTrue(result.findViewById<TextView>(R.id.tv_time).text.matches(Regex("用时：\\d\\d:\\d\\d")))
        val stored = runBlocking { Api.requestQuestion("11", "1") }
        // The server stores [0], [0],[1] and nothing, and indexId 2 is the page that was open at
        // submit.
        assertEquals(listOf("[0]", "[0],[1]", null), stored.list.map { it.userStandardAnswer })
        assertEquals("2", stored.indexId)
    }

    @Test
    fun collectingFlipsTheIconAndClearingNeedsARecordAndClosesTheSession() {
        login()
        val s = session("1", "0", id = "12")
        // Collecting shows a toast, switches the icon to ic_collect and adds 1201 to the server's
        // collected list.
        s.findViewById<View>(R.id.iv_collect).performClick()
        waitUntil { toast() == "已收藏" }
        assertEquals(R.drawable.ic_collect, shadowOf(s.findViewById<android.widget.ImageView>(R.id.iv_collect).drawable).createdFromResId)
        assertEquals(listOf(1201), runBlocking { Api.requestQuestionCollectGet("0", "2", "1") }.list.map { it.id })
        s.findViewById<View>(R.id.iv_clear).performClick()
        // Without any saved answer, clear only shows a toast.
        assertEquals("还没有历史记录，无需清理", toast())

        // Once an answer is saved, clear asks for confirmation. Confirming shows a success toast
        // and, 300 ms later, the session has finished and the server returns no record id for
        // chapter 12.
        submit("0", "12", 1, 1201 to "[0]")
        val again = session("1", "0", id = "12")
        again.findViewById<View>(R.id.iv_clear).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.lxj.xpopup.R.id.tv_confirm).performClick()
        waitUntil { toast() == "清除成功" }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertTrue(again.isFinishing)
        assertEquals(null, runBlocking { Api.requestQuestion("12", "1") }.id)
    }
}
