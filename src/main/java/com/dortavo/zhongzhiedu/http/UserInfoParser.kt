/*
 * Parses a response whose data field is a single UserInfoBean object.
 */
package com.dortavo.zhongzhiedu.http

import com.dortavo.zhongzhiedu.model.bean.UserInfoBean

class UserInfoParser:ResponseParser<UserInfoBean>()
