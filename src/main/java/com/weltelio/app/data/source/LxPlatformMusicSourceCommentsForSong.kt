/*
 * Loads only the first page of a song's comments from the active platform's comment fetcher and
 * never throws.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.PlaylistCommentBundle
import com.weltelio.app.data.model.PlaylistCommentSort
import com.weltelio.app.data.model.Song

internal suspend fun LxPlatformMusicSource.commentsForSong(
    song: Song,
    sort: PlaylistCommentSort,
    offset: Int,
    limit: Int,
): PlaylistCommentBundle {
    // Only the first page of comments is available.
    if (offset > 0) return PlaylistCommentBundle(emptyList(), 0)
    // An exception from a fetcher, or an unknown platform id, yields an empty bundle with a total
    // of 0. Results are not cached.
    return runCatching {
        when (platform.id) {
            "kuwo" -> kuwoComments(song, sort, limit)
            "qq" -> qqComments(song, sort, limit)
            "kugou" -> kugouComments(song, sort, limit)
            "migu" -> miguComments(song, sort, limit)
            else -> PlaylistCommentBundle(emptyList(), 0)
        }
    }.getOrDefault(PlaylistCommentBundle(emptyList(), 0))
}
