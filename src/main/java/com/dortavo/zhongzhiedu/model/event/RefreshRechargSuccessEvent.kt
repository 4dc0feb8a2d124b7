/*
 * A marker class with no fields, so it is told apart only by type.
 */
package com.dortavo.zhongzhiedu.model.event

class RefreshRechargSuccessEvent
