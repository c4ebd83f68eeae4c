package com.taltalia.app.ui.session

import com.taltalia.app.data.model.Announcement
import com.taltalia.app.data.model.Letter
import com.taltalia.app.data.model.Memorial
import com.taltalia.app.data.model.Reminder
import com.taltalia.app.data.model.SpecialDay
import com.taltalia.app.data.model.SubscriptionStatus
import com.taltalia.app.data.model.User

/** 全局会话状态。 */
data class SessionUi(
    val booting: Boolean = true,
    val seenOnboarding: Boolean = false,
    val token: String? = null,
    val user: User? = null,
    val memorials: List<Memorial> = emptyList(),
    val letters: List<Letter> = emptyList(),
    val reminders: List<Reminder> = emptyList(),
    val todayReminders: List<Reminder> = emptyList(),
    val specialDay: SpecialDay? = null,
    val subscription: SubscriptionStatus? = null,
    val announcements: List<Announcement> = emptyList(),
    val forceUpdateRequired: Boolean = false,
    val forceUpdateUrl: String? = null,
    val busy: Boolean = false,
    val error: String? = null,
    val paywallMessage: String? = null,
    val pendingName: String = "",
    val pendingRelationship: String = ""
)
