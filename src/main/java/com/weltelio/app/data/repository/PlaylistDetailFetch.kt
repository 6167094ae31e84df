/*
 * Loads a playlist's full details from a source that supports detail lookups.
 */
package com.weltelio.app.data.repository

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.source.CollectionDetailSource
import com.weltelio.app.data.source.MusicSource

/**
 * Null for other sources or failed calls.
 */
internal suspend fun playlistDetailFetch(
    source: MusicSource,
    playlist: MusicPlaylist
): MusicPlaylist? = runCatching {
    (source as CollectionDetailSource).playlistDetail(playlist)
}.getOrNull()
