/*
 * Supplies a tab titled 背题 with no icon resources, returning 0 for both the selected and
 * unselected icon.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import com.flyco.tablayout.listener.CustomTabEntity

class ReviewTabEntity : CustomTabEntity {
    override fun getTabSelectedIcon(): Int {
        return 0
    }

    override fun getTabTitle(): String {
        return "背题"
    }

    override fun getTabUnselectedIcon(): Int {
        return 0
    }
}
