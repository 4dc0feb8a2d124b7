/*
 * Declares a class with no fields or methods.
 */
package com.dortavo.zhongzhiedu.model.bean

class Params {
}
