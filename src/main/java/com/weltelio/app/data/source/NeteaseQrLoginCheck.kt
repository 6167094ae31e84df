/*
 * Holds one QR login poll result: status code, message and optional login state.
 */
package com.weltelio.app.data.source

data class NeteaseQrLoginCheck(
    val code: Int,
    val message: String,
    val loginState: NeteaseLoginState? = null
)
