/*
 * Keeps login state and a daily ritual history in one private SharedPreferences file, through
 * typed getters and setters where a null value removes the key. The token, the cached user JSON
 * and the onboarding flag are plain properties built on these helpers. The ritual part stores
 * today's records as newline-joined type|name lines, plus a count of consecutive days. Writes use
 * apply(), so they reach disk asynchronously but are visible to later reads in this process at
 * once.
 */
package com.taltalia.app.data.storage

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 本地持久化：JWT Token、用户信息、引导标记（SharedPreferences）。
 */
@Singleton
class StorageService @Inject constructor(
    @ApplicationContext context: Context
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("taltalia_prefs", Context.MODE_PRIVATE)

    fun getString(key: String, default: String? = null): String? = prefs.getString(key, default)
    fun setString(key: String, value: String?) {
        if (value == null) prefs.edit().remove(key).apply() else prefs.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)
    fun setBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * The contains() check tells a stored 0 apart from a missing key, which returns null.
     */
    fun getTimestampMs(key: String): Long? =
        if (prefs.contains(key)) prefs.getLong(key, 0L) else null
    fun setTimestampMs(key: String, epochMs: Long?) {
        if (epochMs == null) prefs.edit().remove(key).apply()
        else prefs.edit().putLong(key, epochMs).apply()
    }

    fun removeKey(key: String) = prefs.edit().remove(key).apply()

    // --- JWT Token --- 
    var token: String?
        get() = getString(KEY_TOKEN)
        set(value) = setString(KEY_TOKEN, value)

    // --- 用户信息（序列化 JSON） ---
    var userJson: String?
        get() = getString(KEY_USER)
        set(value) = setString(KEY_USER, value)

    // --- 引导标记 ---
    var seenOnboarding: Boolean
        get() = getBoolean(KEY_ONBOARDING, false)
        set(value) = setBoolean(KEY_ONBOARDING, value)

    // --- 今日仪式记录 ---
    fun recordTodayRitual(name: String, type: String) {
        val today = LocalDate.now().toString()
        // When the stored day is not today, the list starts empty, so the first write of a new day
        // drops earlier records.
        val existing = if (getString(KEY_RITUAL_DAY) == today) (getString(KEY_RITUAL_LIST) ?: "") else ""
        val entry = "$type|$name"
        val joined = if (existing.isBlank()) entry else "$existing\n$entry"
        setString(KEY_RITUAL_DAY, today)
        setString(KEY_RITUAL_LIST, joined)

        val lastDay = getString(KEY_STREAK_DAY)
        val yesterday = LocalDate.now().minusDays(1).toString()
        val raw = getString(KEY_STREAK_COUNT)
        val count = raw?.toIntOrNull() ?: 0
        // A repeat ritual on the same day keeps the count, one on the day after the last adds one,
        // and a gap or first use restarts at 1; for example, last day yesterday with count 4
        // becomes 5 for today.
        when {
            lastDay == today -> Unit
            lastDay == yesterday -> {
                setString(KEY_STREAK_DAY, today)
                setString(KEY_STREAK_COUNT, ((count) + 1).toString())
            }
            else -> {
                setString(KEY_STREAK_DAY, today)
                setString(KEY_STREAK_COUNT, "1")
            }
        }
    }

    fun todayRitualRecords(): List<Pair<String, String>> {
        val today = LocalDate.now().toString()
        if (getString(KEY_RITUAL_DAY) != today) return emptyList()
        val list = getString(KEY_RITUAL_LIST) ?: ""
        return list.lines().mapNotNull {
            // limit = 2 keeps any '|' inside the name, lines without '|' are skipped, and pairs
            // come out as type to name.
            val parts = it.split('|', limit = 2)
            if (parts.size == 2) parts[0] to parts[1] else null
        }
    }

    fun currentStreak(): Int {
        val today = LocalDate.now().toString()
        val yesterday = LocalDate.now().minusDays(1).toString()
        val lastDay = getString(KEY_STREAK_DAY)
        val raw = getString(KEY_STREAK_COUNT)
        val count = raw?.toIntOrNull() ?: 0
        // A streak last extended yesterday still counts, since today may have no ritual yet; older
        // streaks read as 0 while the stored count stays.
        return if (lastDay == today || lastDay == yesterday) count else 0
    }

    companion object {
        const val KEY_TOKEN = "jwt"
        const val KEY_USER = "user_json"
        const val KEY_ONBOARDING = "has_seen_onboarding"
        const val KEY_RITUAL_DAY = "ritual_day"
        const val KEY_RITUAL_LIST = "ritual_list"
        const val KEY_STREAK_DAY = "streak_day"
        const val KEY_STREAK_COUNT = "streak_count"
    }
}
