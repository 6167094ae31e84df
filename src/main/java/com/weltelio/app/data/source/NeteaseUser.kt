/*
 * Holds a user's numeric id, nickname and avatar URL.
 */
package com.weltelio.app.data.source

data class NeteaseUser(
    val userId: Long,
    val nickname: String,
    val avatarUrl: String
)
