/*
 * Exposes a course, a home flag and raw image bytes as MutableLiveData, all unset, so observers
 * get nothing until a value is posted.
 */
package com.dortavo.zhongzhiedu.model.viewmodel

import androidx.lifecycle.MutableLiveData

import com.android.peiwan.baseview.BaseViewModel
import com.dortavo.zhongzhiedu.model.bean.CourseBean

class HomeViewModel : BaseViewModel() {

    var courseBean: MutableLiveData<CourseBean> = MutableLiveData()
    var isHome: MutableLiveData<Boolean> = MutableLiveData()
    var teamImage: MutableLiveData<ByteArray> = MutableLiveData()

}
