/*
 * Each public method turns one Retrofit call on TaltaLiaApi into a Kotlin Result, so callers never
 * handle Response or HTTP codes. Methods that need a body deserialized go through unwrap, and
 * methods whose reply body is not needed go through unwrapUnit. Both map network IOExceptions and
 * non-2xx replies to failures, and the error body is decoded with the injected Gson. uploadImage
 * reads a content Uri through the application Context, sends it as multipart, and yields the
 * stored URL. The class holds no mutable state of its own, so its methods can be called in any
 * order.
 */
package com.taltalia.app.data.repository

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.taltalia.app.data.model.AppConfigResponse
import com.taltalia.app.data.model.AuthResponse
import com.taltalia.app.data.model.LetterDetailResponse
import com.taltalia.app.data.model.LetterListResponse
import com.taltalia.app.data.model.LetterWrite
import com.taltalia.app.data.model.MemorialDetailResponse
import com.taltalia.app.data.model.MemorialListResponse
import com.taltalia.app.data.model.MemorialWrite
import com.taltalia.app.data.model.MessageListResponse
import com.taltalia.app.data.model.MessageWrite
import com.taltalia.app.data.model.PhotoListResponse
import com.taltalia.app.data.model.PhotoWrite
import com.taltalia.app.data.model.ReminderListResponse
import com.taltalia.app.data.model.ReminderWrite
import com.taltalia.app.data.model.RitualListResponse
import com.taltalia.app.data.model.RitualWrite
import com.taltalia.app.data.model.SubscriptionStatus
import com.taltalia.app.data.model.TimelineListResponse
import com.taltalia.app.data.model.TimelineWrite
import com.taltalia.app.data.model.UserResponse
import com.taltalia.app.data.network.TaltaLiaApi
import com.taltalia.app.util.parseError
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * 封装所有后端接口，统一返回 Result
 */
@Singleton
class TaltaLiaRepository @Inject constructor(
    private val api: TaltaLiaApi,
    private val gson: Gson,
    @ApplicationContext private val context: Context,
) {

    suspend fun login(phone: String, password: String): Result<AuthResponse> =
        unwrap { api.login(mapOf("phone" to phone, "password" to password)) }

    suspend fun register(phone: String, password: String, nickname: String): Result<AuthResponse> {
        val body = mutableMapOf("phone" to phone, "password" to password)
        // A blank nickname such as "  " is left out of the map, so the server gets no nickname key
        // at all rather than an empty value.
        if (nickname.isNotBlank()) body["nickname"] = nickname
        return unwrap { api.register(body) }
    }

    suspend fun me(): Result<UserResponse> = unwrap { api.me() }

    suspend fun updateProfile(nickname: String): Result<UserResponse> =
        unwrap { api.updateProfile(mapOf("nickname" to nickname)) }

    /**
     * unwrapUnit is used here because the reply body is not read, so an empty 2xx body still
     * counts as success.
     */
    suspend fun deleteAccount(): Result<Unit> = unwrapUnit { api.deleteAccount() }

    suspend fun memorials(): Result<MemorialListResponse> = unwrap { api.memorials() }

    suspend fun memorial(id: String): Result<MemorialDetailResponse> = unwrap { api.memorial(id) }

    suspend fun createMemorial(body: MemorialWrite): Result<MemorialDetailResponse> =
        unwrap { api.createMemorial(body) }

    suspend fun updateMemorial(id: String, body: MemorialWrite): Result<MemorialDetailResponse> =
        unwrap { api.updateMemorial(id, body) }

    suspend fun deleteMemorial(id: String): Result<Unit> = unwrapUnit { api.deleteMemorial(id) }

    suspend fun photos(id: String): Result<PhotoListResponse> = unwrap { api.photos(id) }

    suspend fun addPhoto(id: String, url: String, caption: String?): Result<Unit> =
        unwrapUnit { api.addPhoto(id, PhotoWrite(url, caption)) }

    suspend fun deletePhoto(id: String, photoId: String): Result<Unit> =
        unwrapUnit { api.deletePhoto(id, photoId) }

    suspend fun timeline(id: String): Result<TimelineListResponse> = unwrap { api.timeline(id) }

    suspend fun addTimeline(id: String, body: TimelineWrite): Result<Unit> =
        unwrapUnit { api.addTimeline(id, body) }

    suspend fun rituals(id: String): Result<RitualListResponse> = unwrap { api.rituals(id) }

    suspend fun createRitual(id: String, type: String, message: String?): Result<Unit> =
        unwrapUnit { api.createRitual(id, RitualWrite(type, message)) }

    suspend fun messages(id: String): Result<MessageListResponse> = unwrap { api.messages(id) }

    suspend fun createMessage(id: String, content: String): Result<Unit> =
        unwrapUnit { api.createMessage(id, MessageWrite(content)) }

    /**
     * The role is fixed to "member"; callers cannot choose another role through this method.
     */
    suspend fun inviteMember(id: String, userId: String): Result<Unit> =
        unwrapUnit { api.inviteMember(id, mapOf("userId" to userId, "role" to "member")) }

    suspend fun letters(): Result<LetterListResponse> = unwrap { api.letters() }

    suspend fun letter(id: String): Result<LetterDetailResponse> = unwrap { api.letter(id) }

    /**
     * This goes through unwrapUnit and discards any reply body, while updateLetter below returns
     * the parsed detail.
     */
    suspend fun createLetter(body: LetterWrite): Result<Unit> = unwrapUnit { api.createLetter(body) }

    suspend fun updateLetter(id: String, body: LetterWrite): Result<LetterDetailResponse> =
        unwrap { api.updateLetter(id, body) }

    suspend fun deleteLetter(id: String): Result<Unit> = unwrapUnit { api.deleteLetter(id) }

    suspend fun reminders(): Result<ReminderListResponse> = unwrap { api.reminders() }

    suspend fun todayReminders(): Result<ReminderListResponse> = unwrap { api.todayReminders() }

    suspend fun createReminder(body: ReminderWrite): Result<Unit> =
        unwrapUnit { api.createReminder(body) }

    suspend fun deleteReminder(id: String): Result<Unit> = unwrapUnit { api.deleteReminder(id) }

    suspend fun subscription(): Result<SubscriptionStatus> = unwrap { api.subscription() }

    suspend fun appConfig(): Result<AppConfigResponse> = unwrap { api.appConfig() }

    /** 从 Uri 读取图片并 multipart 上传，返回 URL */
    suspend fun uploadImage(uri: Uri, category: String = "photos"): Result<String> = runCatching {
        // The whole image is read into memory. A null stream makes error throw
        // IllegalStateException, which runCatching turns into a failed Result.
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: error("无法读取图片")
        // When the resolver reports no type, the part is sent as image/jpeg.
        val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
        // Only the file name's extension depends on this check. For example, image/webp gives
        // "upload.jpg", while the part's media type stays image/webp.
        val name = "upload." + if (mime.contains("png")) "png" else "jpg"
        val part = MultipartBody.Part.createFormData(
            "file",
            name,
            bytes.toRequestBody(mime.toMediaType()),
        )
        // The category travels as a separate text/plain part next to the file, and defaults to
        // "photos".
        val cat = category.toRequestBody("text/plain".toMediaType())
        val resp = api.upload(part, cat)
        // A non-2xx reply throws with the server's parsed message, so the Result carries that
        // text.
        if (!resp.isSuccessful) error(resp.parseError(gson).message)
        val url = resp.body()?.url
        // A 2xx reply with a null or blank url is still treated as a failure, so a success always
        // holds a non-blank String.
        if (url.isNullOrBlank()) error("上传未返回地址")
        url
    }

    /**
     * A call that fails on the network (no connection, a dropped reply) becomes a failed Result
     * too, like the error responses below.
     */
    private suspend fun <T> unwrap(call: suspend () -> Response<T>): Result<T> =
        try { unwrap(call()) } catch (e: IOException) { Result.failure(e) }

    /**
     * This catches only IOException, so any other exception thrown by the call reaches the caller
     * instead of becoming a Result.
     */
    private suspend fun unwrapUnit(call: suspend () -> Response<*>): Result<Unit> =
        try { unwrapUnit(call()) } catch (e: IOException) { Result.failure(e) }

    /**
     * The suspend overloads above pass the finished Response here, and Kotlin picks this overload
     * by its parameter type.
     */
    private fun <T> unwrap(resp: Response<T>): Result<T> =
        if (resp.isSuccessful) {
            // A 2xx reply with no body, such as 204, fails here for typed calls, which is why
            // body-less endpoints use unwrapUnit instead.
            resp.body()?.let { Result.success(it) }
                ?: Result.failure(IllegalStateException("空响应"))
        } else {
            // The ErrorBody-like value from parseError is wrapped in ApiException, so callers can
            // tell a server rejection from an IOException.
            Result.failure(ApiException(resp.parseError(gson)))
        }

    /**
     * Every 2xx counts as success whatever the body holds, and other codes fail the same way as in
     * unwrap.
     */
    private fun unwrapUnit(resp: Response<*>): Result<Unit> =
        if (resp.isSuccessful) Result.success(Unit)
        else Result.failure(ApiException(resp.parseError(gson)))
}
