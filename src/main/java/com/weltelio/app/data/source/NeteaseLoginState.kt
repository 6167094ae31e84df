package com.weltelio.app.data.source

/**
 * The cookie NeteaseApiClient sends; user is null until the account has been read.
 */
data class NeteaseLoginState(
    val cookie: String,
    val user: NeteaseUser? = null,
)
