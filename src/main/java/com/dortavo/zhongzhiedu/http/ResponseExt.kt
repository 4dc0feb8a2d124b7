package com.dortavo.zhongzhiedu.http

import rxhttp.IAwait
import rxhttp.wrapper.param.RxHttp

/**
 * toResponse<T>() parses the reply with ResponseParser (envelope data as T), toResponseList<T>() with
 * ResponseParserList (data as List<T>). A code other than 0 throws ParseException from await().
 */
inline fun <reified T> RxHttp.toResponse(): IAwait<T> = toParser(object : ResponseParser<T>() {})

inline fun <reified T> RxHttp.toResponseList(): IAwait<List<T>> = toParser(object : ResponseParserList<T>() {})
