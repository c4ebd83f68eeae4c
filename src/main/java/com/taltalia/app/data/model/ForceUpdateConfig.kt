package com.taltalia.app.data.model

/** 强制更新配置 */
data class ForceUpdateConfig(
    val minVersion: String? = null,
    val appStoreUrl: String? = null,
)
