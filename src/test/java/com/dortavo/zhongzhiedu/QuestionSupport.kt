package com.dortavo.zhongzhiedu

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dortavo.zhongzhiedu.http.Api
import com.dortavo.zhongzhiedu.model.bean.AnswerBean
import com.dortavo.zhongzhiedu.model.bean.SubmitAnswerVo
import com.dortavo.zhongzhiedu.ui.exercise.OnlineExerciseActivity
import com.dortavo.zhongzhiedu.ui.exercise.OnlineExerciseActivity.OnlineExerciseFragment
import com.dortavo.zhongzhiedu.weiget.ReaderViewPager
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// Support for QuestionTest and QuestionBookTest (the question-bank jobs).

internal fun texts(v: View): List<String> =
    if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

/** The laid-out row of [list] that shows [text]. */
internal fun row(list: RecyclerView, text: String): View? = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in texts(it) }

/** Runs the main looper until [find] finds something (the app's requests and layout passes run first). */
internal fun <T> AppTest.await(find: () -> T?): T {
    waitUntil { find() != null }
    return find()!!
}

internal fun <T : Activity> open(intent: Intent?): T =
    @Suppress("UNCHECKED_CAST") Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<T>, intent).setup().get()

/** Runs [start] (an app's startAction) from a plain activity and returns the Intent it built. */
internal fun started(start: (Activity) -> Unit): Intent =
    Robolectric.buildActivity(Activity::class.java).setup().get().also(start).let { shadowOf(it).nextStartedActivity }

internal fun AppTest.loaded(intent: Intent?) = open<OnlineExerciseActivity>(intent).also { s -> waitUntil { s.viewModel.list.value != null } }

internal fun AppTest.session(jobId: String?, qt: String, type: String? = null, id: String? = null) =
    loaded(started { OnlineExerciseActivity.startAction(it, jobId, qt, type, id) })

internal val OnlineExerciseActivity.ids get() = viewModel.list.value!!.map { it.id }

internal fun AppTest.page(s: OnlineExerciseActivity, i: Int) = await {
    s.supportFragmentManager.fragments.firstOrNull { it is OnlineExerciseFragment && it.requireArguments().getInt("type") == i && it.view != null } as OnlineExerciseFragment?
}

internal fun AppTest.option(page: OnlineExerciseFragment, letter: String) = await { row(page.requireView().findViewById(R.id.byRecyclerView), letter) }

internal val OnlineExerciseActivity.pager: ViewPager get() = findViewById<ReaderViewPager>(R.id.readView).viewPager

/** Sends answers (question id to "[index],…") of a session of type [qt] straight to the server, as an earlier session would. */
internal fun submit(qt: String, chapter: String?, indexId: Int, vararg answers: Pair<Int, String>) = runBlocking {
    AnswerBean(courseQuestionSectionId = chapter, indexId = indexId, jobId = "1", questionType = qt, submitAnswerVos = answers.map { SubmitAnswerVo(it.first, it.second) })
        .let { if (qt == "0") Api.requestSubmit(it) else Api.requestEveryDateSubmit(it) }
}
