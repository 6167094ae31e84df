/*
 * Passes an album search straight through to a collection search source.
 */
package com.weltelio.app.data.repository

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.source.CollectionSearchSource

/**
 * Exceptions from the source reach the caller unchanged.
 */
internal suspend fun searchAlbumsCall(
    source: CollectionSearchSource,
    query: String,
    limit: Int,
    offset: Int
): List<MusicPlaylist> = source.searchAlbums(query, limit, offset)
