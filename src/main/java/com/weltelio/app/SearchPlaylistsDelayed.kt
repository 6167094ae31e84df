/*
 * Runs the playlist part of a search after an optional delay, then replaces the playlist results
 * and their has-more flag in uiState. A failed fetch becomes an empty list.
 */
package com.weltelio.app

import com.weltelio.app.data.model.SourceSettingsState
import kotlinx.coroutines.delay

internal suspend fun WelteLioViewModel.searchPlaylistsDelayed(
    startDelayMs: Long,
    selectedSourceId: String,
    query: String,
    generation: Long,
    sourceId: String,
    sourceSettings: SourceSettingsState
) {
    // Playlists use the bare delay, so they run before albums and artists.
    if (startDelayMs > 0) delay(startDelayMs)
    if (!isCurrentSearchRequest(selectedSourceId, query, generation)) return
    val playlists = runCatching {
        musicRepository.searchPlaylists(sourceId, query, COLLECTION_PAGE, 0, sourceSettings)
    }.getOrDefault(emptyList())
    // Checked again so that a stale fetch cannot replace results of a newer search.
    if (!isCurrentSearchRequest(selectedSourceId, query, generation)) return
    uiState = uiState.copy(
        searchPlaylists = playlists,
        searchPlaylistHasMore = collectionHasMore(sourceId, playlists),
        searchEmptyMessage = searchEmptyMessage(playlists = playlists)
    )
}
