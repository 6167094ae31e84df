package com.weltelio.app.data.model

/**
 * Which sources searches across all sources use, and the custom lx source scripts.
 */
data class SourceSettingsState(
    val enabledSourceIds: Set<String> = setOf("netease", "kuwo", "kugou", "qq", "migu", "local", "demo"),
    val customSources: List<CustomSourceConfig> = emptyList(),
)
