/*
 * Small shared helpers: a toast for a nullable message, MMKV property delegates, and a mapping of
 * a Throwable to a numeric error code and a readable message. Each delegate reads and writes MMKV
 * directly on every access, with no cached copy.
 */
package com.mirivo.okhttplib.utils

import com.google.gson.JsonParseException
import com.tencent.mmkv.MMKV
import rxhttp.wrapper.exception.ParseException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A null message shows nothing. Any other CharSequence is turned into a String and shown by
 * String.toast.
 */
fun toast(msg: CharSequence?) {
    msg?.toString()?.toast()
}

/**
 * MMKV 属性委托，key 为空时用属性名
 */
fun MMKV.string(key: String? = null, default: String = ""): ReadWriteProperty<Any?, String> =
    object : ReadWriteProperty<Any?, String> {
        // When key is null the property name is the key, so `var token by mmkv.string()` stores
        // under "token". A missing value, or a null from decodeString, yields default.
        override fun getValue(thisRef: Any?, property: KProperty<*>): String =
            decodeString(key ?: property.name, default) ?: default

        // Every assignment is written straight to storage, so another delegate with the same key
        // sees it immediately.
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
            encode(key ?: property.name, value)
        }
    }

fun MMKV.boolean(key: String? = null, default: Boolean = false): ReadWriteProperty<Any?, Boolean> =
    object : ReadWriteProperty<Any?, Boolean> {
        // Same key rule as string. A missing key returns default.
        override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean =
            decodeBool(key ?: property.name, default)

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
            encode(key ?: property.name, value)
        }
    }

//网络不可用、超时等连接失败
const val CODE_NETWORK_ERROR = -1

//其他本地异常（解析失败等）
const val CODE_UNKNOWN_ERROR = -2

/**
 * 错误码：服务端返回的code，连接失败为 CODE_NETWORK_ERROR，其余为 CODE_UNKNOWN_ERROR
 */
val Throwable.code: Int
    get() = when (this) {
        is ParseException -> errorCode.toIntOrNull() ?: CODE_UNKNOWN_ERROR
        is IOException -> CODE_NETWORK_ERROR
        else -> CODE_UNKNOWN_ERROR
    }

/**
 * 错误提示：服务端返回的msg，或可读的本地错误说明
 */
val Throwable.msg: String
    get() = when (this) {
        is ParseException -> message ?: ""
        is UnknownHostException -> "当前无网络，请检查网络设置"
        is SocketTimeoutException -> "连接超时，请稍后再试"
        is ConnectException -> "网络连接失败"
        is IOException -> "网络连接失败"
        is JsonParseException -> "数据解析失败"
        else -> message ?: ""
    }
