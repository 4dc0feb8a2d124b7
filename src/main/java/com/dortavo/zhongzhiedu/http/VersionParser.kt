/*
 * Parses a response whose data field is a single VersionBean object.
 */
package com.dortavo.zhongzhiedu.http

import com.dortavo.zhongzhiedu.model.bean.VersionBean

class VersionParser:ResponseParser<VersionBean>()
