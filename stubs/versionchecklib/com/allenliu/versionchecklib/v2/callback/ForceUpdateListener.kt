// Stand-in for CheckVersionLib's ForceUpdateListener (com.allenliu.versionchecklib.v2.callback): called when
// a forced update is turned down.
package com.allenliu.versionchecklib.v2.callback

fun interface ForceUpdateListener {
    fun onShouldForceUpdate()
}
