/*
 * Envelope that ResponseParser and ResponseParserList unwrap, made of a status code, a message and
 * a typed data payload.
 */
package com.dortavo.zhongzhiedu.http

data class BaseResponseModel<T>(
    var code: Int,
    var msg: String,
    var data:T
)
