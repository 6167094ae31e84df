package com.weltelio.app.data.model

/**
 * A custom lx source: its script and the header fields LxScriptMetadata read from it.
 */
data class CustomSourceConfig(
    val id: String,
    val script: String,
    val name: String? = null,
    val description: String? = null,
    val author: String? = null,
    val homepage: String? = null,
    val version: String? = null,
    val enabled: Boolean = true,
    val allowUpdateAlert: Boolean = false,
)
