/*
 * Holds a sort column and direction, defaulting to an empty column with asc false.
 */
package com.dortavo.zhongzhiedu.model.bean

data class Order(
  val asc: Boolean = false,
  val column: String = ""
)
