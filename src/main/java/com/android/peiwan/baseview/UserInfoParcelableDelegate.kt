package com.android.peiwan.baseview

import com.dortavo.zhongzhiedu.model.bean.UserInfoBean
import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

// Stores a UserInfoBean in MMKV under the given key, or the property name when no key is set.
class UserInfoParcelableDelegate(private val mmkv: MMKV, private val key: String?, private val defaultValue: UserInfoBean?) : ReadWriteProperty<Any, UserInfoBean?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): UserInfoBean? {
        // When nothing is stored under the key, defaultValue is returned.
        return mmkv.decodeParcelable(key ?: property.name, UserInfoBean::class.java, defaultValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: UserInfoBean?) {
        // Null is never written, so assigning null leaves the previous bean stored and later reads
        // still return it.
        value?.let { mmkv.encode(key ?: property.name, it) }
    }
}
