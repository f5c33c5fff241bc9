package com.brisara.player.data.model

/**
 * Envelope of every API answer: `{"success": .., "message": .., "data": ..}`. The defaults give
 * Gson a no-argument constructor, so a missing message reads as "".
 */
data class ApiResponse<T>(
    val success: Boolean = false,
    val message: String = "",
    val data: T? = null,
)
