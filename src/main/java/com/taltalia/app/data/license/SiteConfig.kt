/*
 * Optional contact and unlock-info settings, both nullable strings.
 */
package com.taltalia.app.data.license

data class SiteConfig(
    val wechatId: String? = null,
    val unlockInfoUrl: String? = null
)
