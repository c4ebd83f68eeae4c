package com.taltalia.app.data.model

/** 认证响应 */
data class AuthResponse(
    val token: String,
    val user: User,
)
