/*
 * Fetches a user's liked song ids; user id 0 or any failure gives an empty set.
 */
package com.weltelio.app

suspend fun loadLikedSongIds(userId: Long, model: WelteLioViewModel): Set<String> {
    if (userId == 0L) return emptySet()
    return runCatching { model.musicRepository.neteaseLikedSongIds(userId) }.getOrDefault(emptySet())
}
