/*
 * Keeps a phone string and a login flag as observable state, both initially unset.
 */
package com.dortavo.zhongzhiedu.model.viewmodel

import androidx.lifecycle.MutableLiveData

import com.android.peiwan.baseview.BaseViewModel

class LoginViewModel : BaseViewModel() {

    var phone: MutableLiveData<String> = MutableLiveData()
    var isLogin: MutableLiveData<Boolean> = MutableLiveData()

}
