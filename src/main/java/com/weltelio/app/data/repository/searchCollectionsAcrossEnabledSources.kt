/*
 * Runs one playlist search per listed source concurrently, then hands the per-source lists, in
 * searchableIds order, to interleavePlaylists.
 */
package com.weltelio.app.data.repository

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.source.CollectionSearchSource
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Searches each enabled source independently; a source that fails or does not answer within
 * 2600 ms contributes no results.
 */
internal suspend fun MusicRepository.searchCollectionsAcrossEnabledSources(
    searchableIds: List<String>,
    query: String,
    limit: Int,
    perSourceLimit: Int,
    perSourceOffset: Int,
    search: suspend (CollectionSearchSource, String, Int, Int) -> List<MusicPlaylist>
): List<MusicPlaylist> = coroutineScope {
    // Ids the registry cannot resolve, or whose source is not a CollectionSearchSource, are
    // dropped by the safe cast.
    val searches = searchableIds
        .mapNotNull { id -> registry.findById(id) as? CollectionSearchSource }
        .map { source ->
            async {
                runCatching {
                    // On timeout this yields null, which orEmpty turns into an empty list.
                    withTimeoutOrNull(2600L) {
                        search(source, query, perSourceLimit, perSourceOffset)
                    }.orEmpty()
                }.getOrDefault(emptyList())
            }
        }
    // distinctBy keeps each id's first copy and limit applies afterward, so 30 results with 5
    // repeated ids leave 25, cut to 20 when limit is 20.
    interleavePlaylists(searches.awaitAll())
        .distinctBy { it.id }
        .take(limit)
}
