// Stand-in for CheckVersionLib's AllenVersionChecker (com.allenliu.versionchecklib.v2): entry point that
// turns the update texts into a DownloadBuilder. Nothing is ever downloaded here.
package com.allenliu.versionchecklib.v2

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder
import com.allenliu.versionchecklib.v2.builder.UIData

object AllenVersionChecker {
    @JvmStatic fun getInstance() = this

    fun downloadOnly(uiData: UIData) = DownloadBuilder(uiData)
}
