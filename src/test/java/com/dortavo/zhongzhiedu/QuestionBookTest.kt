/*
 * Checks the error book and collected-questions screens against answers seeded straight on the
 * server with submit and Api.requestCollect. Each test logs in, seeds its data, opens
 * ExerciseColletActivity for job "1" and reaches a tab's fragment by its "type" argument: "1" for
 * errors, "2" for collected. review chains the clicks: a button opens a list activity, and a row
 * in that list opens an OnlineExerciseActivity. The session's extras are checked as one
 * space-joined string before the session is loaded. Activities are built from the intents the app
 * started, so each screen sees only the extras the app supplied.
 */
package com.dortavo.zhongzhiedu

import android.app.Activity
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.ui.exercise.ErrorQuestionActivity
import com.dortavo.zhongzhiedu.ui.exercise.ExerciseActivity
import com.dortavo.zhongzhiedu.ui.exercise.ExerciseColletActivity
import com.dortavo.zhongzhiedu.ui.exercise.ExerciseColletFragment1
import com.dortavo.zhongzhiedu.ui.exercise.ExerciseErrorListActivity
import com.dortavo.zhongzhiedu.ui.exercise.OnlineExerciseActivity
import com.dortavo.zhongzhiedu.ui.exercise.OnlineTestActivity
import kotlinx.coroutines.runBlocking
import me.jingbin.library.ByRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.dortavo.zhongzhiedu.ui.mine.ExerciseActivity as MyExerciseActivity

/** Jobs 43–45: the error book and collected questions, the error-removal switch, the other question screens. */
@RunWith(RobolectricTestRunner::class)
class QuestionBookTest : AppTest() {

    /**
     * Builds the book for job "1" from the intent its own startAction produced.
     */
    private fun book(): ExerciseColletActivity = open(started { ExerciseColletActivity.startAction(it, "1") })

    /**
     * Waits until the fragment with this type argument exists and has a view; firstOrNull keeps
     * waiting instead of failing while fragments are still being added.
     */
    private fun ExerciseColletActivity.tab(type: String) =
        await { supportFragmentManager.fragments.firstOrNull { it is ExerciseColletFragment1 && it.requireArguments().getString("type") == type }?.view }

    /** Opens the list a button starts and the review session its [item] row starts (checking the session's extras). */
    private fun review(from: Activity, button: View, item: String, extras: String): OnlineExerciseActivity {
        button.performClick()
        val list = open<Activity>(nextStarted(from))
        await { row(list.findViewById(R.id.byRecyclerView), item) }.performClick()
        val intent = nextStarted(list)!!
        // Extras go through toString, so a missing one appears as "null"; the order is jobId,
        // questionType, type, id.
        assertEquals(extras, listOf("jobId", "questionType", "type", "id").joinToString(" ") { intent.getStringExtra(it).toString() })
        return loaded(intent)
    }

    /** A wrong chapter answer, a wrong all-questions answer, a mock exam with a wrong answer and a collected question. */
    private fun wrongAnswers() {
        // Chapter 11 practice (questionType "0"): [1] for 1101 is wrong, since the review test
        // clears it by answering A.
        submit("0", "11", 0, 1101 to "[1]")
        // An all-questions session (type "3") with a wrong answer for 1201.
        submit("3", null, 0, 1201 to "[1]")
        // A mock exam (type "4") with [0] for 1203; that question's answer is D.
        submit("4", null, 0, 1203 to "[0]")
        // Collects 1102 in chapter 11 so the collected tab has content.
        runBlocking { Api.requestCollect("1", "0", "1", "1102", "11") }
    }

    @Test
    fun errorBookShowsTheCountsAndAChapterReviewSubmittedRightLeavesTheBook() {
        login()
        wrongAnswers()
        val book = book()
        val errors = book.tab("1")
        // Both counters of the error tab read 2 once the counts load.
        waitUntil { errors.findViewById<TextView>(R.id.textView118).text == "2" }
        assertEquals("2", errors.findViewById<TextView>(R.id.textView120).text.toString())
        // The extras "1 0 1 11" are job 1, questionType 0, type 1 (the error tab's type) and
        // chapter 11.
        val s = review(book, errors.findViewById(R.id.textView154), "第一章 会计概述", "1 0 1 11")
        assertEquals(listOf(1101), s.ids)
        // The session's view model holds "1" in boolErrorQuestion for this review.
        assertEquals("1", s.viewModel.boolErrorQuestion.value)
        // Answers A, which is right, then submits. Submitting ends by starting another activity,
        // so waiting on that start waits for the server round trip.
        option(page(s, 0), "A").performClick()
        s.findViewById<View>(R.id.tv_emit).performClick()
        waitUntil { shadowOf(s).peekNextStartedActivity() != null }
        val left = runBlocking { Api.requestErrorQuestionGet("1") }
        // One error is left on the server, so 1101 has left the book.
        assertEquals(1, left.errorNum)
        assertEquals(1, runBlocking { Api.requestMyquestion(0, 1) }.list.size)
    }

    @Test
    fun practiceButtonsExamErrorsAndCollectedChaptersOpenSessionsOnThoseQuestions() {
        login()
        wrongAnswers()
        val book = book()
        val errors = book.tab("1")
        // This button opens a session at once, holding only the all-questions error 1201.
        errors.findViewById<View>(R.id.textView155).performClick()
        assertEquals(listOf(1201), loaded(nextStarted(book)).ids)
        // The exam button's session id is the first entry of the type-3 question-type list, and
        // the session holds only the wrong mock answer 1203.
        val exam = review(book, errors.findViewById(R.id.textView157), "模拟考试", "1 4 3 " + runBlocking { Api.requestQuestionTypeList("1", "3", 1) }.list[0].id)
        assertEquals(listOf(1203), exam.ids)
        val collected = book.tab("2")
        // The collected tab hides the exam button.
        assertEquals(View.GONE, collected.findViewById<View>(R.id.textView157).visibility)
        // The same chapter with type 2 (collected) gives the collected question 1102.
        val s = review(book, collected.findViewById(R.id.textView154), "第一章 会计概述", "1 0 2 11")
        assertEquals(listOf(1102), s.ids)

        // Opens the error list screen directly for job 1 and type 1, then runs the shared
        // failed-page check on its endpoint.
        val list = open<Activity>(started { ExerciseErrorListActivity.startAction(it, "1", "1") }).findViewById<ByRecyclerView>(R.id.byRecyclerView)
        await { row(list, "第一章 会计概述") }
        list.retriesAFailedPage("/makeQuestion/questionType/list")
    }

    @Test
    fun errorRemovalSwitchShowsAndSavesTheSetting() {
        login()
        // With this personal-info setting at "2", the switch starts checked. Each click saves the
        // other value: answerNum becomes 1, then 2 again.
        runBlocking { Api.requestSavePersonalInfo(null, null, "2") }
        val switch = book().tab("1").findViewById<Switch>(R.id.switch1)
        waitUntil { switch.isChecked }
        switch.performClick()
        waitUntil { runBlocking { Api.requestErrorQuestionGet("1") }.answerNum == 1 }
        switch.performClick()
        waitUntil { runBlocking { Api.requestErrorQuestionGet("1") }.answerNum == 2 }
    }

    @Test
    fun theOtherQuestionScreensShowWhatTheyLoad() {
        login()
        // Records 1101 answered right ([0]) in chapter 11 and collects 1102, which gives the
        // screens below something to list.
        submit("0", "11", 1, 1101 to "[0]")
        runBlocking { Api.requestCollect("1", "0", "1", "1102", "11") }
        val chapters = open<ExerciseActivity>(started { ExerciseActivity.startAction(it) })
        val list = chapters.findViewById<RecyclerView>(R.id.byRecyclerView)
        // The chapter row shows how many people have practised it.
        assertTrue(texts(await { row(list, "第一章 会计概述") }).any { it.matches(Regex("\\d+人已练习")) })
        assertEquals("初级会计实务精讲班 1", "${list.findViewById<TextView>(R.id.tv_fliter).text} ${chapters.coursePackageId}")
        // The last chapter-list request sent coursePackageId 1, the package named in the filter
        // text.
        assertEquals("1", server.requests("/makeQuestion/chapterExercise/list").last()["coursePackageId"])

        val bank = open<ErrorQuestionActivity>(started { ErrorQuestionActivity.startAction(it, ErrorQuestionActivity.TYPE2, 1) })
        // Picks the fragment whose int "type" argument is 2; its chapter row shows the one
        // collected question.
        val collectedRows = bank.supportFragmentManager.fragments.first { it.requireArguments().getInt("type") == 2 }.requireView().findViewById<RecyclerView>(R.id.byRecyclerView)
        assertTrue("1" in texts(await { row(collectedRows, "第一章 会计概述") }))

        val test = open<OnlineTestActivity>(started { OnlineTestActivity.startAction(it) })
        // The rules text arrives asynchronously, so the test waits for its pass-mark part before
        // comparing the whole string.
        waitUntil { test.findViewById<TextView>(R.id.tv_time).text.contains("合格") }
        assertEquals("测评时间：30分钟，6题\n合格标准：4分及格\n", test.findViewById<TextView>(R.id.tv_time).text.toString())

        val mine = open<MyExerciseActivity>(started { MyExerciseActivity.startAction(it) })
        // Picks the 章节练习 fragment by its string "type" argument; its chapter row shows 2.
        val done = mine.supportFragmentManager.fragments.first { it.requireArguments().getString("type") == "章节练习" }.requireView().findViewById<RecyclerView>(R.id.byRecyclerView)
        assertTrue("2" in texts(await { row(done, "第一章 会计概述") }))
        (done as ByRecyclerView).retriesAFailedPage("/userinfo/my/question")
    }
}
