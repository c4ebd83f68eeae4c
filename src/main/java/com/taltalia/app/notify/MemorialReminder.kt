/*
 * Posts local notifications for memorial-day reminders whose month and day match today.
 * notifyToday first makes sure the notification channel exists, then keeps only enabled reminders
 * dated today, and posts one notification for each of them.
 */
package com.taltalia.app.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import androidx.core.app.NotificationCompat

import com.taltalia.app.R
import com.taltalia.app.data.model.Reminder

import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** 纪念日本地通知提醒。 */
object MemorialReminder {

    const val CHANNEL_ID = "nian_memorial"

    fun ensureChannel(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Returning early when the channel already exists means repeated calls neither recreate
        // nor reconfigure it.
        if (nm.getNotificationChannel(CHANNEL_ID) != null) return
        val ch = NotificationChannel(
            CHANNEL_ID,
            "念·纪念日",
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply { description = "用于清明、忌日等纪念日提醒" }
        nm.createNotificationChannel(ch)
    }

    /** 对当日到期且已启用的提醒逐条发本地通知。 */
    fun notifyToday(context: Context, reminders: List<Reminder>) {
        ensureChannel(context)
        // Dates are compared as "MM-dd" strings, so the year is ignored; 5 March gives "03-05",
        // and a reminder stored in any other format never matches.
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd"))
        val hits = reminders.filter { it.enabled && it.date == today }
        if (hits.isEmpty()) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        hits.forEachIndexed { i, r ->
            val n = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_nian)
                .setContentTitle(r.title.ifBlank { "纪念日" })
                .setContentText("今天是想念的日子，点一盏灯给 ${r.memorial?.name ?: "TA"}")
                .setAutoCancel(true)
                .build()
            // IDs start at 2000 and follow list position, so three hits get 2000, 2001 and 2002. A
            // second call on the same day replaces those notifications instead of stacking new
            // ones.
            nm.notify(i + 2000, n)
        }
    }
}
