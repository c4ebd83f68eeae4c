/*
 * BusinessStub: a stand-in for the app's business server (the endpoints of TaltaLiaApi), which
 * can't be had here. A MockWebServer on 127.0.0.1 answers each endpoint with the JSON shapes of
 * data/model; state lives in memory and is computed from the requests. Errors answer ErrorBody
 * ({"error", "code"}); a free-tier limit answers 403 with code QUOTA_EXCEEDED. Every user is
 * unpaid: only test code may set User.paid. app-config.json in the data dir names the
 * announcements, the minimum version and special days.
 */
package com.taltalia.stub

import com.google.gson.Gson
import java.io.File
import java.net.InetAddress
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class BusinessStub(private val dataDir: File = defaultDataDir()) {

    class User(val id: String, val phone: String, internal val password: String, var nickname: String) {
        val createdAt = now()
        /** The paid plan. Nothing in the stub or the app sets it; only test code does. */
        @Volatile var paid = false
    }

    /** A stored record: [json] is what is answered; owner and memorial stay hidden. */
    private class Rec(val owner: String, var memorialId: String?, val json: MutableMap<String, Any?>) {
        val id get() = json["id"] as String
        val day: LocalDate = LocalDate.now()
    }

    private data class Limits(
        val maxMemorials: Int, val maxLetters: Int, val maxPhotosPerMemorial: Int, val maxRitualsPerDay: Int,
        val maxTimelineEvents: Int, val canSealLetter: Boolean, val canInviteMembers: Boolean,
    )

    private class Fail(val status: Int, msg: String, val code: String? = null) : Exception(msg)

    private val gson = Gson()
    private val server = MockWebServer()
    private var base = ""
    private var seq = 0
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, String>()
    private val members = mutableMapOf<String, MutableMap<String, String>>() // memorial -> user -> role
    private val recs = mutableMapOf<String, MutableList<Rec>>() // memorials, photos, timeline, rituals, messages, letters, reminders
    private val uploads = mutableMapOf<String, Pair<String, ByteArray>>()

    /** Starts on 127.0.0.1 and returns the base URL (ending in '/'). */
    fun start(): String {
        require(File(dataDir, "app-config.json").isFile) { "app-config.json not found in $dataDir" }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        base = "http://127.0.0.1:${server.port}/"
        return base
    }

    fun shutdown() = server.shutdown()

    /** The user registered with [phone], for test code (e.g. to set [User.paid]). */
    @Synchronized fun user(phone: String): User? = users.firstOrNull { it.phone == phone }

    @Synchronized private fun handle(request: RecordedRequest): MockResponse = try {
        route(request)
    } catch (f: Fail) {
        json(f.status, mapOf("error" to f.message, "code" to f.code))
    } catch (e: RuntimeException) {
        json(400, mapOf("error" to "请求格式不正确"))
    }

    private fun route(r: RecordedRequest): MockResponse {
        val path = r.requestUrl?.encodedPath ?: ""
        if (r.method == "GET" && path.startsWith("/uploads/")) {
            val (type, bytes) = uploads[path.removePrefix("/uploads/")] ?: throw Fail(404, "文件不存在")
            return MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes))
        }
        val s = path.removePrefix("/api/").split('/')
        // Ids stand at odd positions (memorials/{id}/photos/{photoId}); the other routes are fixed words.
        val fixed = s[0] == "auth" || s[0] == "subscription" || path == "/api/reminders/today"
        val key = r.method + " " + s.mapIndexed { i, p -> if (i % 2 == 1 && !fixed) "*" else p }.joinToString("/")
        when (key) {
            "POST auth/register" -> return register(body(r))
            "POST auth/login" -> return login(body(r))
            "GET app-config" -> return ok(appConfig())
        }
        val u = auth(r)
        val m by lazy { memorial(s[1], u) }
        val l by lazy { all("letters").firstOrNull { it.id == s[1] && it.owner == u.id } ?: throw Fail(404, "信件不存在") }
        return when (key) {
            "GET auth/me" -> ok(mapOf("user" to userJson(u)))
            "PUT auth/update-profile" -> {
                (body(r)["nickname"] as? String)?.takeIf { it.isNotBlank() }?.let { u.nickname = it.trim() }
                ok(mapOf("user" to userJson(u)))
            }
            "POST auth/delete-account" -> {
                all("memorials").filter { it.owner == u.id }.forEach { deleteMemorial(it, u) }
                members.values.forEach { it.remove(u.id) }
                recs.values.forEach { list -> list.removeIf { it.owner == u.id } }
                tokens.values.removeIf { it == u.id }
                users.remove(u)
                done()
            }
            "GET memorials" -> ok(mapOf("memorials" to all("memorials").filter { visible(it, u) }.map { memorialJson(it, false) }))
            "POST memorials" -> {
                val b = need(body(r), "name")
                val max = limits(u).maxMemorials
                if (all("memorials").count { it.owner == u.id } >= max) quota("最多可创建 $max 个纪念空间")
                val rec = add("memorials", u, null, b, *MEMORIAL_FIELDS)
                rec.json["visibility"] = b["visibility"] ?: "private"
                rec.json["updatedAt"] = rec.json["createdAt"]
                ok(mapOf("memorial" to memorialJson(rec, true)))
            }
            "GET memorials/*" -> ok(mapOf("memorial" to memorialJson(m, true)))
            "PUT memorials/*" -> {
                val b = need(body(r), "name")
                MEMORIAL_FIELDS.forEach { m.json[it] = b[it] }
                m.json["updatedAt"] = now()
                ok(mapOf("memorial" to memorialJson(m, true)))
            }
            "DELETE memorials/*" -> deleteMemorial(m, u)
            "GET memorials/*/timeline" -> ok(mapOf("events" to timeline(m)))
            "POST memorials/*/timeline" -> {
                val b = need(body(r), "date", "title")
                val max = limits(u).maxTimelineEvents
                if (of("timeline", m).size >= max) quota("时间轴每个空间最多 $max 条")
                created(add("timeline", u, m, b, "date", "title", "content"))
            }
            "GET memorials/*/rituals" -> {
                val rs = of("rituals", m)
                val stats = listOf("flower", "candle", "incense", "fruit").associateWith { t -> rs.count { it.json["type"] == t } }
                ok(mapOf("rituals" to rs.reversed().map { it.json }, "stats" to stats))
            }
            "POST memorials/*/rituals" -> {
                val b = need(body(r), "type")
                val max = limits(u).maxRitualsPerDay
                if (todayRituals(u) >= max) quota("今天已祭奠 $max 次")
                created(add("rituals", u, m, b, "type", "message"))
            }
            "GET memorials/*/messages" -> ok(mapOf("messages" to of("messages", m).reversed().map { it.json }))
            "POST memorials/*/messages" -> {
                val b = need(body(r), "content")
                val anon = b["isAnonymous"] == true
                val who = mapOf("isAnonymous" to anon, "senderNickname" to if (anon) null else u.nickname)
                created(add("messages", u, m, b + who, "content", "isAnonymous", "senderNickname"))
            }
            "GET memorials/*/photos" -> ok(mapOf("photos" to of("photos", m).map { it.json }))
            "POST memorials/*/photos" -> {
                val b = need(body(r), "url")
                val max = limits(u).maxPhotosPerMemorial
                if (of("photos", m).size >= max) quota("每个空间最多 $max 张照片")
                created(add("photos", u, m, b, "url", "caption"))
            }
            "DELETE memorials/*/photos/*" -> {
                if (!all("photos").removeIf { it.memorialId == m.id && it.id == s[3] }) throw Fail(404, "照片不存在")
                done()
            }
            "GET memorials/*/members" -> ok(mapOf("members" to membersJson(m)))
            "POST memorials/*/members" -> {
                if (!limits(u).canInviteMembers) quota("邀请共管人是会员功能")
                val b = body(r)
                val who = (b["userId"] as? String)?.trim()
                val target = users.firstOrNull { it.id == who || it.phone == who } ?: throw Fail(404, "找不到这个用户")
                if (target.id != m.owner) members.getOrPut(m.id) { mutableMapOf() }[target.id] = b["role"] as? String ?: "member"
                done()
            }
            "GET letters" -> ok(mapOf("letters" to all("letters").filter { it.owner == u.id }.reversed().map { letterJson(it) }))
            "POST letters" -> {
                val b = need(body(r), "content")
                val max = limits(u).maxLetters
                if (all("letters").count { it.owner == u.id } >= max) quota("最多可写 $max 封信")
                checkLetter(u, b)
                val memorial = (b["memorialId"] as? String)?.let { memorial(it, u) }
                val rec = add("letters", u, memorial, b, *LETTER_FIELDS)
                rec.json["isSealed"] = b["isSealed"] == true
                created(rec)
            }
            "GET letters/*" -> {
                val message = if (locked(l)) "这封信已封存，将在 ${openDate(l)} 开启" else null
                ok(mapOf("letter" to letterJson(l), "message" to message))
            }
            "PUT letters/*" -> {
                val b = body(r)
                checkLetter(u, b)
                LETTER_FIELDS.filter { b[it] != null }.forEach { l.json[it] = b[it] }
                (b["memorialId"] as? String)?.let { l.memorialId = memorial(it, u).id }
                ok(mapOf("letter" to letterJson(l)))
            }
            "DELETE letters/*" -> {
                all("letters").remove(l)
                done()
            }
            "GET reminders" -> ok(mapOf("reminders" to all("reminders").filter { it.owner == u.id }.sortedBy { mmdd(it) }.map { reminderJson(it) }))
            "GET reminders/today" -> {
                val today = LocalDate.now().toString()
                val hits = all("reminders").filter { it.owner == u.id && it.json["enabled"] == true && mmdd(it) == today.substring(5) }
                val special = specialDays().firstOrNull { it["date"] == today || it["date"] == today.substring(5) }
                ok(mapOf("reminders" to hits.map { reminderJson(it) }, "today" to today, "specialDay" to special))
            }
            "POST reminders" -> {
                val b = need(body(r), "date", "type", "title")
                val rec = add("reminders", u, memorial(b["memorialId"] as? String ?: "", u), b, "date", "type", "title")
                rec.json["enabled"] = b["enabled"] != false
                created(rec)
            }
            "DELETE reminders/*" -> {
                if (!all("reminders").removeIf { it.owner == u.id && it.id == s[1] }) throw Fail(404, "提醒不存在")
                done()
            }
            "POST upload" -> upload(r)
            "GET subscription/status" -> ok(mapOf(
                "isPremium" to u.paid,
                "plan" to if (u.paid) "lifetime" else null,
                "usage" to mapOf(
                    "memorials" to all("memorials").count { it.owner == u.id },
                    "letters" to all("letters").count { it.owner == u.id },
                    "todayRituals" to todayRituals(u),
                ),
                "limits" to limits(u),
            ))
            else -> throw Fail(404, "接口不存在")
        }
    }

    // ---- auth ----
    private fun register(b: Map<String, Any?>): MockResponse {
        val phone = (b["phone"] as? String)?.trim().orEmpty()
        val password = b["password"] as? String ?: ""
        if (phone.isEmpty() || password.isEmpty()) throw Fail(400, "请输入手机号和密码")
        if (users.any { it.phone == phone }) throw Fail(409, "该手机号已注册")
        val u = User(nextId("u"), phone, password, (b["nickname"] as? String)?.takeIf { it.isNotBlank() } ?: "用户")
        users += u
        return session(u)
    }

    private fun login(b: Map<String, Any?>): MockResponse {
        val u = users.firstOrNull { it.phone == (b["phone"] as? String)?.trim() && it.password == b["password"] }
            ?: throw Fail(401, "手机号或密码错误")
        return session(u)
    }

    private fun session(u: User): MockResponse {
        val token = UUID.randomUUID().toString()
        tokens[token] = u.id
        return ok(mapOf("token" to token, "user" to userJson(u)))
    }

    private fun auth(r: RecordedRequest): User {
        val token = r.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
        return users.firstOrNull { it.id == tokens[token] } ?: throw Fail(401, "请先登录")
    }

    private fun userJson(u: User) =
        mapOf("id" to u.id, "phone" to u.phone, "nickname" to u.nickname, "isPremium" to u.paid, "createdAt" to u.createdAt)

    // ---- memorials ----
    private fun visible(m: Rec, u: User) = m.owner == u.id || members[m.id]?.containsKey(u.id) == true

    private fun memorial(id: String, u: User): Rec =
        all("memorials").firstOrNull { it.id == id && visible(it, u) } ?: throw Fail(404, "纪念空间不存在")

    private fun deleteMemorial(m: Rec, u: User): MockResponse {
        if (m.owner != u.id) throw Fail(403, "只有创建者可以删除纪念空间")
        all("memorials").remove(m)
        members.remove(m.id)
        listOf("photos", "timeline", "rituals", "messages", "reminders").forEach { k -> all(k).removeIf { it.memorialId == m.id } }
        all("letters").filter { it.memorialId == m.id }.forEach { it.memorialId = null }
        return done()
    }

    private fun memorialJson(m: Rec, detail: Boolean): Map<String, Any?> {
        val out = LinkedHashMap(m.json)
        out["_count"] = listOf("photos", "rituals", "messages", "letters").associateWith { of(it, m).size }
        if (detail) {
            out["photos"] = of("photos", m).map { it.json }
            out["timeline"] = timeline(m)
            out["members"] = membersJson(m)
        }
        return out
    }

    private fun timeline(m: Rec) = of("timeline", m).sortedBy { it.json["date"] as String }.map { it.json }

    private fun brief(memorialId: String?) = all("memorials").firstOrNull { it.id == memorialId }
        ?.let { mapOf("id" to it.id, "title" to it.json["title"], "name" to it.json["name"]) }

    private fun membersJson(m: Rec) = (mapOf(m.owner to "owner") + members[m.id].orEmpty()).mapNotNull { (id, role) ->
        users.firstOrNull { it.id == id }?.let { mapOf("id" to "${m.id}-$id", "role" to role, "user" to mapOf("id" to it.id, "nickname" to it.nickname)) }
    }

    private fun todayRituals(u: User) = all("rituals").count { it.owner == u.id && it.day == LocalDate.now() }

    // ---- letters ----
    private fun checkLetter(u: User, b: Map<String, Any?>) {
        if (b["isSealed"] == true && !limits(u).canSealLetter) quota("信件封存是会员功能")
        (b["scheduledOpenAt"] as? String)?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() ?: throw Fail(400, "开启日期应为 yyyy-MM-dd") }
    }

    private fun openDate(l: Rec) = (l.json["scheduledOpenAt"] as? String)?.let { LocalDate.parse(it.take(10)) }

    /** Sealed with an open date that has not come yet. */
    private fun locked(l: Rec) = l.json["isSealed"] == true && openDate(l)?.isAfter(LocalDate.now()) == true

    private fun letterJson(l: Rec): Map<String, Any?> {
        val out = LinkedHashMap(l.json)
        val sealed = l.json["isSealed"] == true
        if (locked(l)) out.remove("content")
        out["canOpen"] = sealed && !locked(l)
        out["openedAt"] = if (!sealed) l.json["createdAt"] else if (!locked(l)) openDate(l)?.toString() else null
        out["memorial"] = brief(l.memorialId)
        return out
    }

    // ---- reminders, config, upload ----
    private fun mmdd(r: Rec) = (r.json["date"] as String).let { if (it.length >= 10) it.substring(5, 10) else it }

    private fun reminderJson(r: Rec) = LinkedHashMap(r.json).also { it["memorial"] = brief(r.memorialId) }

    private fun config(): Map<String, Any?> = readMap(File(dataDir, "app-config.json").readText())

    @Suppress("UNCHECKED_CAST")
    private fun specialDays() = config()["specialDays"] as? List<Map<String, Any?>> ?: emptyList()

    private fun appConfig(): Map<String, Any?> {
        val c = config()
        val min = c["minVersion"] as? String
        return mapOf("announcements" to (c["announcements"] ?: emptyList<Any>()), "forceUpdate" to min?.let { mapOf("minVersion" to it) })
    }

    private fun upload(r: RecordedRequest): MockResponse {
        val boundary = r.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary") ?: throw Fail(400, "需要 multipart 上传")
        var name: String? = null
        MultipartReader(r.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disp = part.headers["Content-Disposition"].orEmpty()
                if (!disp.contains("name=\"file\"")) continue
                val ext = Regex("filename=\"[^\"]*\\.(\\w+)\"").find(disp)?.groupValues?.get(1) ?: "bin"
                name = "${nextId("f")}.$ext"
                uploads[name!!] = (part.headers["Content-Type"] ?: "application/octet-stream") to part.body.readByteArray()
            }
        }
        return ok(mapOf("url" to "${base}uploads/${name ?: throw Fail(400, "没有收到文件")}", "filename" to name))
    }

    // ---- helpers ----
    private fun limits(u: User) = if (u.paid) Limits(5, 100, 50, 10, 50, true, true) else Limits(1, 3, 5, 3, 5, false, false)

    private fun quota(msg: String): Nothing = throw Fail(403, "$msg，升级后让思念没有限制", "QUOTA_EXCEEDED")

    private fun need(b: Map<String, Any?>, vararg keys: String) = b.also {
        keys.forEach { k -> if ((b[k] as? String).isNullOrBlank()) throw Fail(400, "缺少 $k") }
    }

    private fun all(kind: String) = recs.getOrPut(kind) { mutableListOf() }

    private fun of(kind: String, m: Rec) = all(kind).filter { it.memorialId == m.id }

    private fun add(kind: String, u: User, m: Rec?, b: Map<String, Any?>, vararg keys: String): Rec {
        val rec = Rec(u.id, m?.id, keys.associateWithTo(LinkedHashMap()) { b[it] })
        rec.json["id"] = nextId(kind.take(1))
        rec.json["createdAt"] = now()
        all(kind) += rec
        return rec
    }

    private fun created(rec: Rec) = ok(mapOf("ok" to true, "id" to rec.id))

    private fun done() = ok(mapOf("ok" to true))

    private fun nextId(prefix: String) = prefix + (++seq)

    @Suppress("UNCHECKED_CAST")
    private fun readMap(text: String) = gson.fromJson(text, Map::class.java) as Map<String, Any?>? ?: emptyMap()

    private fun body(r: RecordedRequest) = readMap(r.body.readUtf8())

    private fun ok(body: Any) = json(200, body)

    private fun json(status: Int, body: Any) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    companion object {
        private val MEMORIAL_FIELDS = arrayOf("title", "name", "relationship", "birthDate", "deathDate", "biography", "hometown", "coverImage", "visibility")
        private val LETTER_FIELDS = arrayOf("title", "content", "isSealed", "scheduledOpenAt")

        private fun now() = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString()

        /** ../stubs from the app module (surefire's working dir), else stubs. */
        fun defaultDataDir(): File = File("../stubs").takeIf { File(it, "app-config.json").isFile } ?: File("stubs")
    }
}
