// Stand-in for CheckVersionLib's UIData (com.allenliu.versionchecklib.v2.builder): texts of the update dialog.
package com.allenliu.versionchecklib.v2.builder

class UIData private constructor() {
    internal var titleText: String? = null
    internal var contentText: String? = null
    internal var url: String? = null

    fun setTitle(title: String) = apply { titleText = title }
    fun setContent(content: String) = apply { contentText = content }
    fun setDownloadUrl(url: String?) = apply { this.url = url }

    companion object {
        @JvmStatic fun create() = UIData()
    }
}
