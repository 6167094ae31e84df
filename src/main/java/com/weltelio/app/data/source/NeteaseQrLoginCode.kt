/*
 * Holds a QR login key with its URL, image and message.
 */
package com.weltelio.app.data.source

data class NeteaseQrLoginCode(
    val key: String,
    val qrUrl: String,
    val qrImg: String,
    val message: String
)
