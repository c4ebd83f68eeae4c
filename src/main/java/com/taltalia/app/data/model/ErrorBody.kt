package com.taltalia.app.data.model

/** 服务端统一错误体 */
data class ErrorBody(
    val error: String? = null,
    val code: String? = null,
    val message: String? = null,
)
