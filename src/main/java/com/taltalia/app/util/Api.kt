/*
 * Shared helpers for building image URLs, turning failed Retrofit responses into ApiError, picking
 * display copy from the hour, date or day counts, masking phone numbers, comparing version strings
 * and counting days to a date. None of them keep state.
 */
package com.taltalia.app.util

import com.google.gson.Gson
import com.taltalia.app.BuildConfig
import com.taltalia.app.data.model.ErrorBody
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import retrofit2.Response

/** 把相对路径拼上站点域名。 */
public fun imageUrl(path: String?): String? {
  if (path == null || path.isBlank()) return null
  // Absolute URLs pass through untouched; only relative paths get the configured base prefixed.
  if (path.startsWith("http://") || path.startsWith("https://")) return path
  // Trimming the base's trailing slash and forcing a leading slash on the path gives exactly one
  // separator, so a base ending in "/" plus "img/a.png" becomes base + "/img/a.png".
  val base = BuildConfig.API_BASE_URL.trimEnd('/')
  val p = if (path.startsWith("/")) path else "/$path"
  return base + p
}

/** 从 Retrofit Response 中解析后端错误体。 */
public fun <T> Response<T>.parseError(gson: Gson): ApiError {
  val raw = errorBody()?.string()
  // An empty or non-JSON error body makes fromJson fail or return null, and runCatching turns that
  // into a null body instead of an exception.
  val body = runCatching { gson.fromJson(raw.orEmpty(), ErrorBody::class.java) }.getOrNull()
  // The message comes from the error field first, then message, then the HTTP code as text; a 401
  // with neither field gives an empty message, while a 500 gives "500".
  val msg = body?.error?.takeIf { it.isNotBlank() }
    ?: body?.message?.takeIf { it.isNotBlank() }
    ?: if (code() == 401) "" else "${code()}"
  return ApiError(
    message = msg,
    quotaExceeded = body?.code == "QUOTA_EXCEEDED",
    http = code(),
  )
}

/** 小时问候语。 */
public fun greetingForHour(hour: Int): String = greetingText(hour)

/**
 * Any hour outside 6..21, including 22, 23 and 0..5, falls to the late-night line.
 */
public fun greetingText(hour: Int): String = when (hour) {
  in 6..11 -> "早安，他们一定也希望你好好的"
  in 12..13 -> "午安，吃饭的时候有没有想起谁"
  in 14..17 -> "阳光正好，适合想念一个人"
  in 18..21 -> "夜幕降临，点一盏灯，照亮思念的路"
  else -> "夜深了，有些思念只在深夜才敢拿出来"
}

/** 特殊节日文案，未知类型返回通用文案。 */
public fun specialDayCopy(type: String): String = when (type) {
  "zhongyuan" -> "七月半，给TA烧一盏灯，照亮回家的路"
  "hanyi" -> "天凉了，给远方的TA添件衣"
  "qingming" -> "又是清明，草长莺飞，你在那边还好吗"
  "dongzhi" -> "冬至了，TA那边会不会冷"
  else -> "点一盏灯，寄一份思念"
}

/** 按日期轮换的心情语。 */
public fun moodLineOfDay(dayOfMonth: Int): String {
  val lines = listOf(
    "有些人不在身边，却一直在心里。",
    "记得的，就不会真正离开。",
    "每一个纪念，都是爱的延续。",
    "点一盏灯，照见的是自己的心。",
  )
  // The day is taken modulo the list size, so day 31 gives index 3, the last line.
  return lines[dayOfMonth % lines.size]
}

/** 按时段给出的基数加上随分钟浮动的人数文案。 */
public fun anonymousMissingText(hour: Int, minute: Int): String {
  val base = when (hour) {
    in 0..5 -> 347
    in 6..8 -> 892
    in 9..11 -> 1247
    in 12..13 -> 1583
    in 14..17 -> 1891
    in 18..20 -> 2134
    in 21..22 -> 1672
    else -> 823
  }
  // Multiplication and % bind before +, so only minute * 7 is wrapped into 0..199; at 9:30 this is
  // 210 % 200 = 10, giving 1257.
  return "${base + minute * 7 % 200} 人正在思念TA · 你不是一个人"
}

/** 日常暖心语，按「天数 + 日期」轮换。 */
public fun dailyWarmMessage(days: Int, dayOfMonth: Int): String {
  val msgs = listOf(
    "窗外的花又开了，TA一定看得见",
    "今天天气很好，TA那边应该也是",
    "想念不需要理由，只需要一个安静的时刻",
    "你好好生活，就是对TA最好的纪念",
    "有些人不在了，但爱还在",
    "记得TA最喜欢的那首歌吗",
    "每一天的思念，都是爱的延续",
  )
  // The sum picks one of seven messages, e.g. days 10 and day 5 give 15 % 7 = 1, the second
  // message.
  return msgs[(days + dayOfMonth) % msgs.size]
}

/** 号码脱敏：中间四位替换为 ****，非 11 位原样返回。 */
public fun maskPhone(phone: String): String {
  return if (phone.length == 11) {
    "${phone.take(3)}****${phone.takeLast(4)}"
  } else {
    phone
  }
}

/** 逐段比较版本号，当前版本低于最低版本时需要强制更新；缺失的段按 0 处理。 */
public fun needsForceUpdate(currentVersion: String, minVersion: String): Boolean {
  if (minVersion.isBlank()) return false
  // Segments that are not plain integers are dropped, so "1.2-beta" parses as [1] and later
  // segments shift left.
  val cur = currentVersion.split('.').mapNotNull { it.toIntOrNull() }
  val min = minVersion.split('.').mapNotNull { it.toIntOrNull() }
  // Comparing "1.2" with "1.2.1" pads the current version with 0 at the third segment, and 0 < 1
  // returns true.
  for (i in 0 until maxOf(cur.size, min.size)) {
    val a = cur.getOrElse(i) { 0 }
    val b = min.getOrElse(i) { 0 }
    if (a < b) return true
    if (a > b) return false
  }
  // Equal versions after padding do not force an update.
  return false
}

/** 距离目标日期还有几天（目标未到为正、今天为 0、已过为负；解析失败 null）。 */
public fun daysUntil(dateStr: String?): Int? {
  return dateStr
    ?.take(10)
    ?.let { runCatching { ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(it)).toInt() }.getOrNull() }
}
