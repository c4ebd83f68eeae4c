/*
 * Wraps a SiteConfig, where success defaults to true and config to null.
 */
package com.taltalia.app.data.license

data class SiteConfigResponse(
    val success: Boolean? = true,
    val config: SiteConfig? = null
)
