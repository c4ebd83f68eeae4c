package com.taltalia.app.data.model

/** 用量限额 */
data class Limits(
    val maxMemorials: Int = 1,
    val maxLetters: Int = 3,
    val maxPhotosPerMemorial: Int = 5,
    val maxRitualsPerDay: Int = 3,
    val maxTimelineEvents: Int = 5,
    val canSealLetter: Boolean = false,
    val canInviteMembers: Boolean = false
)
