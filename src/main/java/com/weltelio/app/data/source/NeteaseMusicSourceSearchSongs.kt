/*
 * Searches songs through an in-memory cache keyed by keyword, limit and offset, calling the
 * gateway only when no unexpired entry exists.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.Song

internal suspend fun NeteaseMusicSource.searchSongsCached(
    keyword: String,
    limit: Int,
    offset: Int
): List<Song> {
    val cleanKeyword = keyword.trim().ifEmpty { "华语流行" }
    // Limit is clamped to 1..60 and offset to at least 0, so limit 100 at offset -5 shares the key
    // of 60 at 0.
    val safeLimit = limit.coerceIn(1, 60)
    val safeOffset = offset.coerceAtLeast(0)
    val key = "songs:$cleanKeyword:$safeLimit:$safeOffset"
    searchCache[key]?.takeIf { it.expiresAt > System.currentTimeMillis() }?.songs?.let { return it }
    val songs = searchNeteaseGateway(cleanKeyword, safeLimit, safeOffset)
    // Empty results are cached for a shorter time than real hits.
    val expiresAt = System.currentTimeMillis() + if (songs.isEmpty()) 60_000L else 180_000L
    searchCache[key] = NeteaseMusicSource.CachedSearch(songs, expiresAt)
    return songs
}
