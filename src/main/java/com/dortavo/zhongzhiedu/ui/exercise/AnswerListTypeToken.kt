/*
 * Gives Gson the generic type ArrayList<String>, which type erasure would otherwise lose.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class AnswerListTypeToken : TypeToken<ArrayList<String>>() {

}
