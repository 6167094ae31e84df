/*
 * Runs the artist part of a search after a delay, then replaces the artist results and their
 * has-more flag in uiState. A failed fetch becomes an empty list.
 */
package com.weltelio.app

import com.weltelio.app.data.model.SourceSettingsState
import kotlinx.coroutines.delay

internal suspend fun WelteLioViewModel.searchArtistsDelayed(
    startDelayMs: Long,
    selectedSourceId: String,
    query: String,
    generation: Long,
    sourceId: String,
    sourceSettings: SourceSettingsState
) {
    // Staggered after the album search
    if (startDelayMs > 0) delay(startDelayMs + 160L)
    if (!isCurrentSearchRequest(selectedSourceId, query, generation)) return
    val artists = runCatching {
        musicRepository.searchArtists(sourceId, query, COLLECTION_PAGE, 0, sourceSettings)
    }.getOrDefault(emptyList())
    // Checked again so that a search superseded during the fetch cannot overwrite newer results.
    if (!isCurrentSearchRequest(selectedSourceId, query, generation)) return
    uiState = uiState.copy(
        searchArtists = artists,
        searchArtistHasMore = collectionHasMore(sourceId, artists),
        searchEmptyMessage = searchEmptyMessage(artists = artists)
    )
}
