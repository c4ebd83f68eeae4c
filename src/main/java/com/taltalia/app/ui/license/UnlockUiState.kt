package com.taltalia.app.ui.license

/**
 * State of the unlock screen; the contact fields start at the view model's defaults until the site
 * config answers.
 */
data class UnlockUiState(
    val code: String = "",
    val error: String? = null,
    val submitting: Boolean = false,
    val success: Boolean = false,
    val wechatId: String = UnlockViewModel.DEFAULT_WECHAT_ID,
    val unlockInfoUrl: String = UnlockViewModel.DEFAULT_INFO_URL,
)
