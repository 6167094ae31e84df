/*
 * Describes an available app release: its version, download and release links, and changelog
 * lines.
 */
package com.weltelio.app.ui

internal data class AppUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String,
    val releaseUrl: String,
    val changelog: List<String>,
)
