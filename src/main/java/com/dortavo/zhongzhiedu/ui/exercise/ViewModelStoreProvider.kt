/*
 * Wraps the activity as a no-argument function that returns its ViewModelStore on each call.
 */
package com.dortavo.zhongzhiedu.ui.exercise

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }

}
