package com.weltelio.app.data.model

import com.weltelio.app.data.source.LxQualityInfo

/**
 * One playable track; id is unique within its sourceId. lxQualities lists the stream qualities an
 * lx platform offers for it, which a custom source script is asked for.
 */
data class Song(
    val id: String,
    val title: String,
    val artist: String,
    val sourceId: String,
    val album: String = "",
    val cover: String = "",
    val durationMs: Long = 0L,
    val artistId: String = "",
    val lxQualities: List<LxQualityInfo> = emptyList(),
)
