// Stand-in for ActivityMessenger (com.wuyr.activitymessenger): extras as pairs, starting activities, and results.
package com.wuyr.activitymessenger

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import java.io.Serializable

/** Values: String, Int, Long, Boolean, Parcelable, Serializable; null leaves the key out. */
fun Intent.putExtras(vararg params: Pair<String, Any?>): Intent = apply {
    params.forEach { (key, value) ->
        when (value) {
            null -> Unit
            is String -> putExtra(key, value)
            is Int -> putExtra(key, value)
            is Long -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Parcelable -> putExtra(key, value)
            is Serializable -> putExtra(key, value)
            else -> throw IllegalArgumentException("extra \"$key\": unsupported type ${value.javaClass.name}")
        }
    }
}

@Suppress("UNCHECKED_CAST", "DEPRECATION")
operator fun <O> Intent?.get(key: String, defaultValue: O? = null): O? = (this?.extras?.get(key) as O?) ?: defaultValue

@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <O> Bundle?.get(key: String, defaultValue: O? = null): O? = (this?.get(key) as O?) ?: defaultValue

inline fun <reified A : Activity> Context.startActivity(vararg params: Pair<String, Any?>) = startActivity(
    Intent(this, A::class.java).putExtras(*params).apply { if (this@startActivity !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
)

/** Finishes with RESULT_OK and the pairs as extras. */
fun Activity.finish(vararg params: Pair<String, Any?>) {
    setResult(Activity.RESULT_OK, Intent().putExtras(*params))
    finish()
}

object ActivityMessenger {
    private var requests = 0

    inline fun <reified A : Activity> startActivity(starter: Context, vararg params: Pair<String, Any?>) =
        starter.startActivity<A>(*params)

    /** callback gets the result Intent, or null unless the activity finished with RESULT_OK. */
    inline fun <reified A : Activity> startActivityForResult(
        starter: FragmentActivity, vararg params: Pair<String, Any?>, noinline callback: (Intent?) -> Unit
    ) = startActivityForResult(starter, Intent(starter, A::class.java).putExtras(*params), callback)

    fun startActivityForResult(starter: FragmentActivity, intent: Intent, callback: (Intent?) -> Unit) {
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = starter.activityResultRegistry.register("activity_messenger_${requests++}", ActivityResultContracts.StartActivityForResult()) {
            launcher?.unregister()
            callback(if (it.resultCode == Activity.RESULT_OK) it.data else null)
        }
        launcher.launch(intent)
    }
}
