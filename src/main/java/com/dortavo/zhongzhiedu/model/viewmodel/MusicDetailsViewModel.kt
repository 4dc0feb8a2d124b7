/*
 * Holds observable course data, its content details, music and video change strings and several
 * boolean flags, with no logic of its own.
 */
package com.dortavo.zhongzhiedu.model.viewmodel

import androidx.lifecycle.MutableLiveData

import com.android.peiwan.baseview.BaseViewModel
import com.dortavo.zhongzhiedu.model.bean.Course
import com.dortavo.zhongzhiedu.model.bean.CourseContentBean

class MusicDetailsViewModel : BaseViewModel() {

    var data = MutableLiveData<Course>()
    var dataDetails = MutableLiveData<CourseContentBean>()

    /**
     * These strings and the three flags below start unset, so observers fire only after a write.
     */
    var changeMusic = MutableLiveData<String>()
    var changeVideo = MutableLiveData<String>()

    var right = MutableLiveData<Boolean>()
    var left = MutableLiveData<Boolean>()
    var goToInvite = MutableLiveData<Boolean>()
    /**
     * Unlike the fields above, freeTime starts at 0 and makePoint at false.
     */
    var freeTime = MutableLiveData(0)
    var makePoint = MutableLiveData(false)
}
