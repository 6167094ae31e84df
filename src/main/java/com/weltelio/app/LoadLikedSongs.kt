/*
 * Fetches a user's liked songs playlist; user id 0 or any thrown failure gives null.
 */
package com.weltelio.app

import com.weltelio.app.data.model.MusicPlaylist

suspend fun loadLikedSongs(userId: Long, model: WelteLioViewModel): MusicPlaylist? {
    if (userId == 0L) return null
    return runCatching { model.musicRepository.neteaseLikedSongs(userId) }.getOrNull()
}
