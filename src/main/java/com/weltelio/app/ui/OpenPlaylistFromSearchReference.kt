/*
 * Holds the view model, the search chrome state, the main tab list, the pager state, the tab state
 * holders and a coroutine scope. Each time a playlist is selected, it passes all of them, together
 * with that playlist, to openPlaylistFromSearch.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.weltelio.app.AppTab
import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist
import kotlinx.coroutines.CoroutineScope

internal class OpenPlaylistFromSearchReference(
    private val viewModel: WelteLioViewModel,
    private val searchChromeState: MutableState<SearchChromeState>,
    private val mainTabs: List<AppTab>,
    private val pagerState: PagerState,
    private val visibleMainTab: State<AppTab>,
    private val currentMainTab: MutableState<AppTab>,
    private val returnToSearchOrigin: MutableState<AppTab?>,
    private val pagerScope: CoroutineScope,
    private val lockedMainTab: MutableState<AppTab?>
) : (MusicPlaylist) -> Unit {
    /**
     * The state holders are passed, not their values, so openPlaylistFromSearch reads and can
     * update the tab and search states as they stand at call time, not as they were at
     * construction.
     */
    override fun invoke(playlist: MusicPlaylist) {
        openPlaylistFromSearch(
            viewModel = viewModel,
            searchChromeState = searchChromeState,
            mainTabs = mainTabs,
            pagerState = pagerState,
            visibleMainTab = visibleMainTab,
            currentMainTab = currentMainTab,
            returnToSearchOrigin = returnToSearchOrigin,
            pagerScope = pagerScope,
            lockedMainTab = lockedMainTab,
            playlist = playlist
        )
    }
}
