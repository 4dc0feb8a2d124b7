/*
 * Parses a response whose data is a BaseBeanList of MyTeamBean.
 */
package com.dortavo.zhongzhiedu.http

import com.dortavo.zhongzhiedu.model.bean.MyTeamBean

class TeamParser:ResponseParser<BaseBeanList<MyTeamBean>>()
