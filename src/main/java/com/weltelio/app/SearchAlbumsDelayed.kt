/*
 * Runs the album part of a search after a delay, then replaces the album results and their
 * has-more flag in uiState. A failed fetch becomes an empty list.
 */
package com.weltelio.app

import com.weltelio.app.data.model.SourceSettingsState
import kotlinx.coroutines.delay

internal suspend fun WelteLioViewModel.searchAlbumsDelayed(
    startDelayMs: Long,
    selectedSourceId: String,
    query: String,
    generation: Long,
    sourceId: String,
    sourceSettings: SourceSettingsState
) {
    // Staggered after the playlist search
    if (startDelayMs > 0) delay(startDelayMs + 80L)
    if (!isCurrentSearchRequest(selectedSourceId, query, generation)) return
    val albums = runCatching {
        musicRepository.searchAlbums(sourceId, query, COLLECTION_PAGE, 0, sourceSettings)
    }.getOrDefault(emptyList())
    // Checked again because the query or source may have changed while the fetch suspended.
    if (!isCurrentSearchRequest(selectedSourceId, query, generation)) return
    uiState = uiState.copy(
        searchAlbums = albums,
        searchAlbumHasMore = collectionHasMore(sourceId, albums),
        searchEmptyMessage = searchEmptyMessage(albums = albums)
    )
}
