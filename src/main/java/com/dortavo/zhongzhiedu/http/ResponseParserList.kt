/*
 * Unwraps the same envelope as ResponseParser, but the data field is a list of T, and that list is
 * returned. Unlike ResponseParser, nothing replaces a null data field.
 */
package com.dortavo.zhongzhiedu.http

import java.io.IOException
import java.lang.reflect.Type

import okhttp3.Response

import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.AbstractParser
import rxhttp.wrapper.utils.Converter

open class ResponseParserList<T : Any?> : AbstractParser<List<T>> {

    protected constructor() : super()

    constructor(type: Type) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): List<T> {
        // Nests the element type inside List and the envelope: for UpFileParser this builds
        // BaseResponseModel<List<FileBean>>.
        val type: Type = ParameterizedTypeImpl[BaseResponseModel::class.java, List::class.java, mType]
        val data: BaseResponseModel<List<T>> = Converter.convert(response, type)
        val t = data.data
        if (data.code != 0) {  // code 不为 0 时视为失败，抛出 ParseException
            throw ParseException(data.code.toString(), data.msg, response)
        }
        return t
    }

}
