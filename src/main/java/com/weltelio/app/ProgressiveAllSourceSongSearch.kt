/*
 * Starts a new song search on every source at once, one coroutine per source id running
 * progressiveAllSourceSongSearchPage, so each source's results show up as soon as it answers
 * instead of after all finish.
 */
package com.weltelio.app

import com.weltelio.app.data.model.SourceSettingsState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun WelteLioViewModel.progressiveAllSourceSongSearch(
    scope: CoroutineScope,
    sourceIds: List<String>,
    query: String,
    sourceSettings: SourceSettingsState,
    selectedSourceId: String,
    generation: Long
) {
    sourceIds.forEach { platformId ->
        scope.launch {
            progressiveAllSourceSongSearchPage(
                platformId,
                query,
                sourceSettings,
                selectedSourceId,
                generation
            )
        }
    }
}
