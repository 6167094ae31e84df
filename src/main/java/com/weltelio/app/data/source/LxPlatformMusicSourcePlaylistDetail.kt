/*
 * Resolves a playlist's full detail from the active platform and caches it by playlist id. It
 * returns a copy with a recomputed subtitle and cover.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.MusicPlaylist

internal suspend fun LxPlatformMusicSource.platformPlaylistDetail(playlist: MusicPlaylist): MusicPlaylist {
    val cacheKey = "detail:${playlist.id}"
    playlistDetailCache[cacheKey]?.takeIfFresh()?.let { return it }
    val detailed = runCatching {
        when (platform.id) {
            "kuwo" -> kuwoCollectionDetail(playlist)
            "qq" -> qqCollectionDetail(playlist)
            "kugou" -> kugouCollectionDetail(playlist)
            "migu" -> miguCollectionDetail(playlist)
            else -> null
        }
    }.getOrNull()
    // A failed fetch, a null result, or a detail that hasCollectionDetailPayload rejects all fall
    // back to withFallbackSongs.
    val resolved = if (detailed != null && hasCollectionDetailPayload(detailed)) detailed
    else withFallbackSongs(playlist)
    // The cache TTL is derived from the songs and albums together.
    return resolved.copy(
        subtitle = collectionSubtitleAfterDetail(resolved),
        cover = bestCover(resolved),
    ).also { playlistDetailCache[cacheKey] = CachedCollectionDetail(it, cacheTtl(it.songs + it.albums)) }
}
