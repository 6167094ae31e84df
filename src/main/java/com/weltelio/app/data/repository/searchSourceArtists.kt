/*
 * Runs an artist search on a general music source cast to a collection search source.
 */
package com.weltelio.app.data.repository

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.source.CollectionSearchSource
import com.weltelio.app.data.source.MusicSource

/**
 * The cast throws ClassCastException for other sources, and nothing here catches it.
 */
internal suspend fun searchSourceArtists(
    source: MusicSource,
    query: String,
    limit: Int,
    offset: Int
): List<MusicPlaylist> = (source as CollectionSearchSource).searchArtists(query, limit, offset)
