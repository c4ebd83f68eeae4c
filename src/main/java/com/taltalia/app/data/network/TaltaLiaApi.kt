/*
 * Declares the backend's Retrofit endpoints as suspend functions. Each returns a retrofit2
 * Response, so callers check the HTTP status and error body themselves rather than catching an
 * exception on non-2xx codes. Paths have no leading slash, so they resolve against the Retrofit
 * base URL, and {id} segments are filled from the @Path arguments. Auth, profile and invite calls
 * send a loose string map as the body, while the other writes use typed write models. Calls that
 * return ResponseBody hand back the raw body and leave any parsing to the caller.
 */
package com.taltalia.app.data.network

import com.taltalia.app.data.model.AppConfigResponse
import com.taltalia.app.data.model.AuthResponse
import com.taltalia.app.data.model.LetterDetailResponse
import com.taltalia.app.data.model.LetterListResponse
import com.taltalia.app.data.model.LetterWrite
import com.taltalia.app.data.model.MemberListResponse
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
import com.taltalia.app.data.model.UploadResponse
import com.taltalia.app.data.model.UserResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * 上坟 API 接口。注册/登录用 JSON Body。
 */
interface TaltaLiaApi {
    // 认证
    @POST("api/auth/register")
    suspend fun register(@Body body: Map<String, String>): Response<AuthResponse>

    /**
     * Login takes the same payload shape as register: a string-to-string map whose key names are
     * not checked at compile time.
     */
    @POST("api/auth/login")
    suspend fun login(@Body body: Map<String, String>): Response<AuthResponse>

    @GET("api/auth/me")
    suspend fun me(): Response<UserResponse>

    /**
     * The profile update returns the whole user as UserResponse, the same type as me().
     */
    @PUT("api/auth/update-profile")
    suspend fun updateProfile(@Body body: Map<String, String>): Response<UserResponse>

    /**
     * This POST has no request body, and its reply is exposed only as a raw ResponseBody.
     */
    @POST("api/auth/delete-account")
    suspend fun deleteAccount(): Response<ResponseBody>

    // 纪念馆（Memorial）
    @GET("api/memorials")
    suspend fun memorials(): Response<MemorialListResponse>

    @GET("api/memorials/{id}")
    suspend fun memorial(@Path("id") id: String): Response<MemorialDetailResponse>

    /**
     * Create and update share the MemorialWrite body, and both return the saved memorial in detail
     * form.
     */
    @POST("api/memorials")
    suspend fun createMemorial(@Body body: MemorialWrite): Response<MemorialDetailResponse>

    @PUT("api/memorials/{id}")
    suspend fun updateMemorial(@Path("id") id: String, @Body body: MemorialWrite): Response<MemorialDetailResponse>

    /**
     * A delete yields only a raw body, so success must be judged from the status code.
     */
    @DELETE("api/memorials/{id}")
    suspend fun deleteMemorial(@Path("id") id: String): Response<ResponseBody>

    // 纪念项（时间轴 / 祭奠 / 留言 / 照片）
    @GET("api/memorials/{id}/timeline")
    suspend fun timeline(@Path("id") id: String): Response<TimelineListResponse>

    /**
     * Item writes under a memorial return a raw body rather than the created item, unlike
     * createMemorial.
     */
    @POST("api/memorials/{id}/timeline")
    suspend fun addTimeline(@Path("id") id: String, @Body body: TimelineWrite): Response<ResponseBody>

    @GET("api/memorials/{id}/rituals")
    suspend fun rituals(@Path("id") id: String): Response<RitualListResponse>

    @POST("api/memorials/{id}/rituals")
    suspend fun createRitual(@Path("id") id: String, @Body body: RitualWrite): Response<ResponseBody>

    @GET("api/memorials/{id}/messages")
    suspend fun messages(@Path("id") id: String): Response<MessageListResponse>

    @POST("api/memorials/{id}/messages")
    suspend fun createMessage(@Path("id") id: String, @Body body: MessageWrite): Response<ResponseBody>

    @GET("api/memorials/{id}/photos")
    suspend fun photos(@Path("id") id: String): Response<PhotoListResponse>

    @POST("api/memorials/{id}/photos")
    suspend fun addPhoto(@Path("id") id: String, @Body body: PhotoWrite): Response<ResponseBody>

    /**
     * Both path segments are required, and photoId selects one photo under memorial id.
     */
    @DELETE("api/memorials/{id}/photos/{photoId}")
    suspend fun deletePhoto(
        @Path("id") id: String,
        @Path("photoId") photoId: String
    ): Response<ResponseBody>

    // 信件
    @GET("api/letters")
    suspend fun letters(): Response<LetterListResponse>

    @GET("api/letters/{id}")
    suspend fun letter(@Path("id") id: String): Response<LetterDetailResponse>

    /**
     * Creating a letter returns a raw body, while updateLetter returns a parsed
     * LetterDetailResponse.
     */
    @POST("api/letters")
    suspend fun createLetter(@Body body: LetterWrite): Response<ResponseBody>

    @PUT("api/letters/{id}")
    suspend fun updateLetter(@Path("id") id: String, @Body body: LetterWrite): Response<LetterDetailResponse>

    @DELETE("api/letters/{id}")
    suspend fun deleteLetter(@Path("id") id: String): Response<ResponseBody>

    // 提醒
    @GET("api/reminders")
    suspend fun reminders(): Response<ReminderListResponse>

    /**
     * Uses the same list type as reminders(); which reminders count as today is decided by the
     * server.
     */
    @GET("api/reminders/today")
    suspend fun todayReminders(): Response<ReminderListResponse>

    @POST("api/reminders")
    suspend fun createReminder(@Body body: ReminderWrite): Response<ResponseBody>

    @DELETE("api/reminders/{id}")
    suspend fun deleteReminder(@Path("id") id: String): Response<ResponseBody>

    // 共享成员
    @GET("api/memorials/{id}/members")
    suspend fun members(@Path("id") id: String): Response<MemberListResponse>

    /**
     * Invite details are sent as a string map, like the auth payloads.
     */
    @POST("api/memorials/{id}/members")
    suspend fun inviteMember(@Path("id") id: String, @Body body: Map<String, String>): Response<ResponseBody>

    /** 上传文件，附带分类 category。 */
    @Multipart
    @POST("api/upload")
    suspend fun upload(
        @Part file: MultipartBody.Part,
        @Part("category") category: RequestBody
    ): Response<UploadResponse>

    /** 应用配置。 */
    @GET("api/app-config")
    suspend fun appConfig(): Response<AppConfigResponse>

    /**
     * Returns SubscriptionStatus directly, with no list or detail wrapper around it.
     */
    @GET("api/subscription/status")
    suspend fun subscription(): Response<SubscriptionStatus>
}
