/*
 * Wraps closePlaylistWithReturn and its nine arguments in a no-argument function object, so UI
 * code can pass it around as a plain () -> Unit callback. It holds the state holders themselves,
 * not their values, so the function reads whatever they contain when the callback runs.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import com.weltelio.app.AppTab
import com.weltelio.app.WelteLioUiState
import com.weltelio.app.WelteLioViewModel
import kotlinx.coroutines.CoroutineScope

internal class ClosePlaylistWithReturnRef(
    private val uiState: WelteLioUiState,
    private val viewModel: WelteLioViewModel,
    private val returnToSearchOrigin: MutableState<AppTab?>,
    private val searchChromeState: MutableState<SearchChromeState>,
    private val currentMainTab: MutableState<AppTab>,
    private val mainTabs: List<AppTab>,
    private val pagerScope: CoroutineScope,
    private val lockedMainTab: MutableState<AppTab?>,
    private val pagerState: PagerState,
) : () -> Unit {
    /**
     * Forwards every captured argument in constructor order, with no logic of its own.
     */
    override fun invoke() {
        closePlaylistWithReturn(
            uiState,
            viewModel,
            returnToSearchOrigin,
            searchChromeState,
            currentMainTab,
            mainTabs,
            pagerScope,
            lockedMainTab,
            pagerState,
        )
    }
}
