/*
 * Parses a response whose data field is a single TestResultBean object.
 */
package com.dortavo.zhongzhiedu.http

import com.dortavo.zhongzhiedu.model.bean.TestResultBean

class SubmitParser:ResponseParser<TestResultBean>()
