/*
 * Fetches three more songs from one source at its stored offset, drops them unless
 * isCurrentSearchRequest accepts the request, else merges them into the results and notes whether
 * the page was full.
 */
package com.weltelio.app

import com.weltelio.app.data.model.SourceSettingsState
import kotlin.jvm.internal.Ref
import java.util.concurrent.CancellationException

internal suspend fun WelteLioViewModel.loadMoreProgressiveAllSourceSongsPage(
    platformId: String,
    query: String,
    offsets: MutableMap<String, Int>,
    sourceSettings: SourceSettingsState,
    selectedSourceId: String,
    generation: Long,
    hasMoreFromAnySource: Ref.BooleanRef
) {
    // A missing offset means 0.
    val offset = offsets[platformId] ?: 0
    // Failures of a single source yield no songs; cancellation is passed on
    val newSongs = try {
        musicRepository.searchSongs(platformId, query, 3, offset, sourceSettings)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        emptyList()
    }
    if (!isCurrentSearchRequest(selectedSourceId, query, generation)) return

    // Only ever turns the flag on: 3 songs set it, 2 leave it as it was.
    hasMoreFromAnySource.element = hasMoreFromAnySource.element || newSongs.size >= 3
    uiState = uiState.copy(
        searchResults = (uiState.searchResults + newSongs).distinctBy { "${it.sourceId}:${it.id}" }
    )
}
