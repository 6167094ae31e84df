/*
 * Fetches one page of a song's comments and pairs it with the server's total count.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.PlaylistCommentBundle
import com.weltelio.app.data.model.Song

internal suspend fun NeteaseMusicSource.songCommentsPage(
    song: Song,
    offset: Int,
    limit: Int
): PlaylistCommentBundle {
    // One-based page number, for example offset 40 with limit 20 gives page 3; the divisor is at
    // least 1.
    val pageNo = offset / limit.coerceAtLeast(1) + 1
    val json = apiClient.getJson(
        "/comment/music?id=${encode(song.id)}&limit=$limit&offset=$offset&pageNo=$pageNo&sortType=2&timestamp=${System.currentTimeMillis()}"
    )
    val comments = json.optJSONArray("comments").orEmpty().toPlaylistComments()
    return PlaylistCommentBundle(comments = comments, totalCount = json.optInt("total", comments.size))
}
