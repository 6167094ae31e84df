/*
 * Adds one more page of playlist, album or artist search results from one platform to the list
 * already shown. It fetches up to 3 items, starting at that platform's offset, and treats any
 * failure other than cancellation as an empty page. Results are dropped if a newer search has
 * started. The shared BooleanRef records whether any platform returned a full page.
 */
package com.weltelio.app

import com.weltelio.app.data.model.SourceSettingsState
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

internal suspend fun WelteLioViewModel.loadMoreSearchPage(
    kind: SearchResultKind,
    platformId: String,
    query: String,
    offsets: Map<String, Int>,
    sourceSettings: SourceSettingsState,
    selectedSourceId: String,
    generation: Long,
    hasMoreFromAnySource: Ref.BooleanRef
) {
    val page = try {
        searchCollectionPage(
            kind,
            platformId,
            query,
            3,
            offsets[platformId] ?: 0,
            sourceSettings
        )
    } catch (e: CancellationException) {
        // Cancellation must propagate; other failures yield an empty page
        throw e
    } catch (e: Throwable) {
        emptyList()
    }
    if (!isCurrentSearchRequest(selectedSourceId, query, generation)) return
    // Once any platform fills its page of 3, this stays true for every later platform; for
    // example, pages of 2 then 3 leave it true.
    hasMoreFromAnySource.element = hasMoreFromAnySource.element || page.size >= 3
    // distinctBy keeps the first item with each id, so items already shown keep their place and
    // repeats from the new page are dropped.
    val nextItems = (currentSearchCollections(kind) + page).distinctBy { it.id }
    uiState = when (kind) {
        SearchResultKind.Playlists -> uiState.copy(searchPlaylists = nextItems)
        SearchResultKind.Albums -> uiState.copy(searchAlbums = nextItems)
        SearchResultKind.Artists -> uiState.copy(searchArtists = nextItems)
        // Songs have no collection list here, so state is left unchanged.
        SearchResultKind.Songs -> uiState
    }
}
