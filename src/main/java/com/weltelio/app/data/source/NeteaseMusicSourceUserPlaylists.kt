/*
 * Loads a user's playlists through a two-minute cache; failures return an empty list that is not
 * stored.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.PlaylistKind

internal suspend fun NeteaseMusicSource.userPlaylistsCached(userId: Long): List<MusicPlaylist> {
    // User id 0 returns an empty list without reading the cache or the network.
    if (userId == 0L) return emptyList()
    val key = "user-playlists-$userId"
    playlistListCache[key]?.takeIf { it.expiresAt > System.currentTimeMillis() }?.items?.let { return it }
    // Failures become an empty list that is not cached, so the next call tries again.
    return runCatching {
        // At most 40 playlists are requested and converted into shells of the user-playlist kind.
        val json = apiClient.getJson("/user/playlist?uid=$userId&limit=40&timestamp=${System.currentTimeMillis()}")
        json.optJSONArray("playlist").orEmpty().toPlaylistShells(40, PlaylistKind.UserPlaylist, userId)
    }.onSuccess {
        playlistListCache[key] = NeteaseMusicSource.CachedPlaylistList(it, System.currentTimeMillis() + 120_000L)
    }.getOrElse { emptyList() }
}
