/*
 * Wraps an ApiError as a throwable whose message is the error's message.
 */
package com.taltalia.app.data.repository

import com.taltalia.app.util.ApiError

/**
 * 上坟 API 错误异常。携带错误信息（ApiError）。
 */
class ApiException(val error: ApiError) : Exception(error.message) {
    val quotaExceeded: Boolean get() = error.quotaExceeded
}
