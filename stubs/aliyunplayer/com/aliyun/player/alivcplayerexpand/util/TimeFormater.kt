// Stand-in for the Aliyun player's TimeFormater (com.aliyun.player.alivcplayerexpand.util): milliseconds as
// mm:ss, or HH:mm:ss from one hour on.
package com.aliyun.player.alivcplayerexpand.util

object TimeFormater {
    @JvmStatic
    fun formatMs(ms: Long): String {
        val s = ms / 1000
        return if (s >= 3600) String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
        else String.format("%02d:%02d", s / 60, s % 60)
    }
}
