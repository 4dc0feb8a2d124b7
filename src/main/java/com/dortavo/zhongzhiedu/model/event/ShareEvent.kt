/*
 * Carries one mutable, non-null image URL string as its only payload.
 */
package com.dortavo.zhongzhiedu.model.event

class ShareEvent(var imgUrl: String)
