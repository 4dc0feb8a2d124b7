/*
 * Holds observable state for an exercise list: the ExerciseBean list plus string and integer
 * fields, with no logic of its own, so every read and write comes from outside.
 */
package com.dortavo.zhongzhiedu.model.viewmodel

import androidx.lifecycle.MutableLiveData

import com.android.peiwan.baseview.BaseViewModel
import com.dortavo.zhongzhiedu.model.bean.ExerciseBean

class ExerciseViewModel : BaseViewModel() {
    var list = MutableLiveData<List<ExerciseBean>>()
    var time = MutableLiveData<String>()
    var jobId = MutableLiveData<String>()
    var id = MutableLiveData<String>()
    var questionType = MutableLiveData<String>()
    /**
     * Starts as the string "0" rather than null, so observers get a value at once.
     */
    var boolErrorQuestion = MutableLiveData<String>("0")
    /**
     * The page counters and mode all start at 0, never null.
     */
    var pageNext = MutableLiveData(0)
    var pagePre = MutableLiveData(0)
    var pageCurrent = MutableLiveData(0)
    var pageCollect = MutableLiveData(0)
    var mode = MutableLiveData(0)
}
