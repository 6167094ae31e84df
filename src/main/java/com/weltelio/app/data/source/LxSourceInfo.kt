/*
 * Carries a source's key, display name, and lists of action and quality strings.
 */
package com.weltelio.app.data.source

internal data class LxSourceInfo(
    val key: String,
    val name: String,
    val actions: List<String>,
    val qualitys: List<String>,
)
