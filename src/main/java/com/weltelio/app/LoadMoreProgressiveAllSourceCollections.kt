/*
 * Starts one coroutine per source in the given scope, each handing the search kind, query,
 * settings and generation to loadMoreSearchPage along with the offsets map and
 * hasMoreFromAnySource flag that all of them share.
 */
package com.weltelio.app

import com.weltelio.app.data.model.SourceSettingsState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun WelteLioViewModel.loadMoreProgressiveAllSourceCollections(
    scope: CoroutineScope,
    sourceIds: List<String>,
    kind: SearchResultKind,
    query: String,
    offsets: MutableMap<String, Int>,
    sourceSettings: SourceSettingsState,
    selectedSourceId: String,
    generation: Long,
    hasMoreFromAnySource: Ref.BooleanRef
) {
    // Nothing is awaited; an empty list launches nothing.
    sourceIds.forEach { platformId ->
        scope.launch {
            loadMoreSearchPage(
                kind,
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
