/*
 * Unwraps the BaseResponseModel envelope around a single value of type T. It returns the data
 * field, or throws ParseException when code is not zero. Subclasses fix T through their type
 * argument, which reaches AbstractParser as mType through the protected no-arg constructor.
 */
package com.dortavo.zhongzhiedu.http

import java.io.IOException
import java.lang.reflect.Type

import okhttp3.Response

import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.AbstractParser
import rxhttp.wrapper.utils.Converter

open class ResponseParser<T : Any?> : AbstractParser<T> {

    protected constructor() : super()

    constructor(type: Type) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): T {
        // The body type is the envelope around mType: for UserInfoParser this builds
        // BaseResponseModel<UserInfoBean>.
        val type: Type = ParameterizedTypeImpl[BaseResponseModel::class.java, mType]
        val data: BaseResponseModel<T> = Converter.convert(response, type)
        var t = data.data
        if (data.data == null && mType == String::class.java) {
            // 期望 String 而 data 为 null 时，返回空字符串
            t = "" as T
        }
        // This check runs after the String fallback, so a String response with a non-zero code
        // still throws.
        if (data.code != 0) {  // code 不为 0 时视为失败，抛出 ParseException
            throw ParseException(data.code.toString(), data.msg, response)
        }
        return t
    }

}
