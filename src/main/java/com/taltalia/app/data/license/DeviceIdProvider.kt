/*
 * Supplies device identity for license requests: a random UUID generated once and persisted
 * through StorageService, plus the Android ID and the manufacturer/model string read from the
 * platform.
 */
package com.taltalia.app.data.license

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.taltalia.app.data.storage.StorageService
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 生成并持久化"应用级 UUID"作为设备标识。
 */
@Singleton
class DeviceIdProvider @Inject constructor(
    @ApplicationContext private val context: Context,
    private val storage: StorageService
) {

    companion object {
        const val KEY_DEVICE_ID = "license_device_id"
    }

    /**
     * Returns the stored ID if it is non-blank; otherwise it generates a UUID, saves it and
     * returns it, so later calls reuse that value.
     */
    fun getDeviceId(): String {
        val existing = storage.getString(KEY_DEVICE_ID)
        if (!existing.isNullOrBlank()) return existing
        val fresh = UUID.randomUUID().toString()
        storage.setString(KEY_DEVICE_ID, fresh)
        return fresh
    }

    /**
     * 读取 android_id，读取失败时返回 null。
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(): String? = runCatching {
        // Any exception thrown by this read becomes null.
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }.getOrNull()

    /**
     * trim drops surrounding spaces when either Build field is empty.
     */
    fun getDeviceModel(): String =
        "${Build.MANUFACTURER} ${Build.MODEL}".trim()
}
