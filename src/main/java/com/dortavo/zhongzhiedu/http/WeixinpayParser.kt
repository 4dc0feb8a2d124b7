/*
 * Parses a response whose data field is a single WeixinBean object.
 */
package com.dortavo.zhongzhiedu.http

import com.dortavo.zhongzhiedu.model.bean.WeixinBean

class WeixinpayParser:ResponseParser<WeixinBean>()
