/*
 * Parses a String data field, returning an empty string when data is null.
 */
package com.dortavo.zhongzhiedu.http

class UpdateOrAddAuroraIdParser:ResponseParser<String>()
