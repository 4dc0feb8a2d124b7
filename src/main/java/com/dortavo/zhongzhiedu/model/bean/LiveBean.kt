/*
 * Read-only, non-null access key, token and URL strings for a live session.
 */
package com.dortavo.zhongzhiedu.model.bean

data class LiveBean(
    val access_key: String,
    val access_token: String,
    val liveUrl: String,
    val liveVideoUrl: String,
    val miniprogramUrl: String,
    val playbackOutUrl: String
)
