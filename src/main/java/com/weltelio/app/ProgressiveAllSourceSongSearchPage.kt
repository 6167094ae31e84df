/*
 * Requests the first three songs from one source, drops them unless isCurrentSearchRequest accepts
 * the request, and merges them into uiState, keeping one entry per sourceId:id pair.
 */
package com.weltelio.app

import com.weltelio.app.data.model.SourceSettingsState
import java.util.concurrent.CancellationException

internal suspend fun WelteLioViewModel.progressiveAllSourceSongSearchPage(
    platformId: String,
    query: String,
    sourceSettings: SourceSettingsState,
    selectedSourceId: String,
    generation: Long
) {
    // Failures of a single source yield no songs; cancellation is passed on
    val newSongs = try {
        musicRepository.searchSongs(platformId, query, 3, 0, sourceSettings)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        emptyList()
    }
    if (!isCurrentSearchRequest(selectedSourceId, query, generation)) return
    val songs = (uiState.searchResults + newSongs).distinctBy { "${it.sourceId}:${it.id}" }
    // isSearching and message change only once some song exists, so an empty or failed source
    // alone leaves them as they were.
    uiState = uiState.copy(
        searchResults = songs,
        searchHasMoreSongs = uiState.searchHasMoreSongs || newSongs.size >= 3,
        isSearching = if (songs.isEmpty()) uiState.isSearching else false,
        message = if (songs.isEmpty()) uiState.message else null
    )
}
