package com.dortavo.zhongzhiedu.model.bean

/**
 * 应用启动扉页广告回执
 */
data class AppStartBean(
    val imgUrl: String =""
)
