/*
 * Pairs a required quality type label with optional size and hash strings.
 */
package com.weltelio.app.data.source

data class LxQualityInfo(
    val type: String,
    val size: String? = null,
    val hash: String? = null,
)
