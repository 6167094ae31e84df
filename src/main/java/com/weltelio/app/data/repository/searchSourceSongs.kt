/*
 * Forwards a paged song search to a source cast to PagedMusicSearchSource.
 */
package com.weltelio.app.data.repository

import com.weltelio.app.data.model.Song
import com.weltelio.app.data.source.MusicSource
import com.weltelio.app.data.source.PagedMusicSearchSource

internal suspend fun searchSourceSongs(
    source: MusicSource,
    query: String,
    limit: Int,
    offset: Int
): List<Song> {
    // Any other MusicSource throws ClassCastException here.
    return (source as PagedMusicSearchSource).searchSongs(query, limit, offset)
}
