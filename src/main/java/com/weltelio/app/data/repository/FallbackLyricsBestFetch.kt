/*
 * Returns the best-scoring search result for a song, or null.
 */
package com.weltelio.app.data.repository

import com.weltelio.app.data.model.Song
import com.weltelio.app.data.source.PagedMusicSearchSource

internal suspend fun fallbackLyricsBestFetch(
    source: PagedMusicSearchSource,
    query: String,
    repository: MusicRepository,
    song: Song
): Song? {
    // Scores only the first 8 results; a failed search means none.
    val results = runCatching { source.searchSongs(query, 8, 0) }.getOrDefault(emptyList())
    // Scores below 74 are dropped; for 70, 80, 80 the first 80 wins.
    return results
        .map { candidate -> candidate to repository.scoreSongMatch(song, candidate) }
        .filter { (_, score) -> score >= 74 }
        .maxByOrNull { (_, score) -> score }
        ?.first
}
