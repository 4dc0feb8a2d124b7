// Stand-in for AHBottomNavigation's (com.aurelhubert.ahbottomnavigation) menu adapter: one tab per <item>
// of a menu resource, with its title and icon.
package com.aurelhubert.ahbottomnavigation

import android.app.Activity
import android.view.View
import android.widget.PopupMenu

class AHBottomNavigationAdapter(private val activity: Activity, private val menuRes: Int) {
    fun setupWithBottomNavigation(navigation: AHBottomNavigation) {
        val menu = PopupMenu(activity, View(activity)).menu
        activity.menuInflater.inflate(menuRes, menu)
        for (i in 0 until menu.size()) menu.getItem(i).let { navigation.addItem(it.title, it.icon) }
    }
}
