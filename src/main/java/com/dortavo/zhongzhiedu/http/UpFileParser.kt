/*
 * Parses a response whose data field is a list of FileBean.
 */
package com.dortavo.zhongzhiedu.http

import com.dortavo.zhongzhiedu.model.bean.FileBean

class UpFileParser:ResponseParserList<FileBean>()
