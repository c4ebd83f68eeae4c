/*
 * App config holding announcements, empty by default, plus optional force-update settings.
 */
package com.taltalia.app.data.model

data class AppConfigResponse(
    val announcements: List<Announcement> = emptyList(),
    val forceUpdate: ForceUpdateConfig? = null,
)
