// Stand-in for the Aliyun player's VidSts (com.aliyun.player.source): a video id with temporary STS credentials.
package com.aliyun.player.source

class VidSts {
    var vid: String? = null
    var accessKeyId: String? = null
    var accessKeySecret: String? = null
    var securityToken: String? = null
}
