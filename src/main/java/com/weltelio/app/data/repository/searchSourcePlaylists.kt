/*
 * Adapts searchPlaylists to the callback and MusicSource call shapes.
 */
package com.weltelio.app.data.repository

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.source.CollectionSearchSource
import com.weltelio.app.data.source.MusicSource

/**
 * Fits the search parameter of searchCollectionsAcrossEnabledSources, passing limit and offset
 * unchanged.
 */
internal val searchPlaylistsOfSource: suspend (CollectionSearchSource, String, Int, Int) -> List<MusicPlaylist> =
    { source, query, limit, offset -> source.searchPlaylists(query, limit, offset) }

internal suspend fun searchSourcePlaylists(
    source: MusicSource,
    query: String,
    limit: Int,
    offset: Int
): List<MusicPlaylist> {
    // Any MusicSource that is not a CollectionSearchSource throws ClassCastException here.
    return (source as CollectionSearchSource).searchPlaylists(query, limit, offset)
}
