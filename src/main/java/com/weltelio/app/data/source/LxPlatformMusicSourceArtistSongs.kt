/*
 * Fetches a page of an artist's songs from the active platform and caches each page. When the
 * request fails or returns nothing, it substitutes fallback songs.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.Song

internal suspend fun LxPlatformMusicSource.artistSongs(
    limit: Int,
    offset: Int,
    artist: MusicPlaylist,
): List<Song> {
    val safeLimit = limit.coerceIn(1, 80)
    // Pages start at 1, so limit 20 with offset 45 gives 45 / 20 + 1 = 3. Only qq takes the raw
    // offset instead of this page number.
    val page = offset.coerceAtLeast(0) / safeLimit + 1
    val cacheKey = "artist:${artist.id}:$safeLimit:$page"
    artistSongsCache[cacheKey]?.takeIfFresh()?.let { return it }
    val songs = runCatching {
        when (platform.id) {
            "kuwo" -> searchKuwo(artist.title, page, safeLimit)
            "qq" -> qqArtistSongs(rawCollectionId(artist), offset, safeLimit).first
            "kugou" -> kugouArtistSongs(rawCollectionId(artist), page, safeLimit)
            "migu" -> searchMigu("${artist.title} ${artist.subtitle}".trim(), page, safeLimit)
            else -> emptyList()
        }
    }.getOrDefault(emptyList()).ifEmpty {
        fallbackSongsFor(artist, safeLimit, page)
    }
    // Fallback results are cached too, under the same key as platform results.
    artistSongsCache[cacheKey] = CachedSongs(songs, cacheTtl(songs))
    return songs
}
