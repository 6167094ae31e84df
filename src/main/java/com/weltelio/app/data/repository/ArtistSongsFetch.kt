/*
 * Fetches one page of an artist's songs, limited by limit and starting at offset.
 */
package com.weltelio.app.data.repository

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.Song
import com.weltelio.app.data.source.CollectionDetailSource
import com.weltelio.app.data.source.MusicSource

/**
 * Sources that are not a CollectionDetailSource and failed calls both yield an empty list.
 */
internal suspend fun artistSongsFetch(
    source: MusicSource,
    artist: MusicPlaylist,
    limit: Int,
    offset: Int
): List<Song> = runCatching {
    (source as CollectionDetailSource).artistSongs(artist, limit, offset)
}.getOrDefault(emptyList())
