/*
 * Runs a caller-supplied collection search for one page and caches the result. The cache key
 * combines the category, the keyword's cacheKey(), the limit and the page.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.MusicPlaylist

internal suspend fun LxPlatformMusicSource.searchCollections(
    keyword: String,
    limit: Int,
    offset: Int,
    category: String,
    block: suspend (String, Int, Int) -> List<MusicPlaylist>,
): List<MusicPlaylist> {
    val trimmed = keyword.trim()
    if (trimmed.isBlank()) return emptyList()
    val safeLimit = limit.coerceIn(1, 50)
    val page = (offset.coerceAtLeast(0) / safeLimit) + 1
    val cacheKey = "artwork-v3:$category:${trimmed.cacheKey()}:$safeLimit:$page"
    collectionSearchCache[cacheKey]?.takeIfFresh()?.let { return it }
    // If the block throws, an empty list is stored, so the failure stays cached for the TTL of an
    // empty list.
    val result = runCatching { block(trimmed, page, safeLimit) }.getOrDefault(emptyList())
    collectionSearchCache[cacheKey] = CachedCollections(result, cacheTtl(result))
    return result
}
