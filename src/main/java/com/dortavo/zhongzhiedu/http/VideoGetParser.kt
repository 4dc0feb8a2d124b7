/*
 * Parses a response whose data field is a single PlayTimeBean object.
 */
package com.dortavo.zhongzhiedu.http

import com.dortavo.zhongzhiedu.model.bean.PlayTimeBean

class VideoGetParser:ResponseParser<PlayTimeBean>()
