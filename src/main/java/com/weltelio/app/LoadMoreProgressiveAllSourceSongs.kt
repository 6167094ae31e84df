/*
 * Fans a load-more song search out over sources: each source id gets its own coroutine running
 * loadMoreProgressiveAllSourceSongsPage, and all of them share one offsets map and one
 * hasMoreFromAnySource flag.
 */
package com.weltelio.app

import com.weltelio.app.data.model.SourceSettingsState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun WelteLioViewModel.loadMoreProgressiveAllSourceSongs(
    scope: CoroutineScope,
    sourceIds: List<String>,
    query: String,
    offsets: MutableMap<String, Int>,
    sourceSettings: SourceSettingsState,
    selectedSourceId: String,
    generation: Long,
    hasMoreFromAnySource: Ref.BooleanRef
) {
    // Launches aren't awaited, so pages arrive in any order.
    sourceIds.forEach { platformId ->
        scope.launch {
            loadMoreProgressiveAllSourceSongsPage(
                platformId,
                query,
                offsets,
                sourceSettings,
                selectedSourceId,
                generation,
                hasMoreFromAnySource
            )
        }
    }
}
