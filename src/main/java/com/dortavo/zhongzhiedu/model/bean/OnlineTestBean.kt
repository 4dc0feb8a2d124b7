/*
 * Holds the numeric settings of an online test, and any of them may be null.
 */
package com.dortavo.zhongzhiedu.model.bean

data class OnlineTestBean(
  val coursePackageId: Int? = null,
  val id: Int? = null,
  val minute: Int? = null,
  val qualifiedNum: Int? = null,
  val questionNum: Int? = null
)
