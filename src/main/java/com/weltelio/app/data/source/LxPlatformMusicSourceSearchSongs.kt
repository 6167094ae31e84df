/*
 * Searches songs on the active platform by trimmed keyword, one page at a time, and caches each
 * page's results.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.Song

internal suspend fun LxPlatformMusicSource.searchPlatformSongs(
    keyword: String,
    limit: Int,
    offset: Int,
): List<Song> {
    val trimmed = keyword.trim()
    if (trimmed.isBlank()) return emptyList()
    // Limits are clamped to 1..50, so limit 100 with offset 120 becomes page 120 / 50 + 1 = 3.
    val safeLimit = limit.coerceIn(1, 50)
    val page = (offset.coerceAtLeast(0) / safeLimit) + 1
    val cacheKey = "song:${trimmed.cacheKey()}:$safeLimit:$page"
    songSearchCache[cacheKey]?.takeIfFresh()?.let { return it }
    val songs = runCatching {
        when (platform.id) {
            "kuwo" -> searchKuwo(trimmed, page, safeLimit)
            "qq" -> searchQq(trimmed, page, safeLimit)
            "kugou" -> searchKugou(trimmed, page, safeLimit)
            "migu" -> searchMigu(trimmed, page, safeLimit)
            else -> emptyList()
        }
    }.getOrDefault(emptyList())
    // Failures are cached as an empty list.
    songSearchCache[cacheKey] = CachedSongs(songs, cacheTtl(songs))
    return songs
}
