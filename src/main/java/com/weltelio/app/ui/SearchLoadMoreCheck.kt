/*
 * A suspend callback asks the view model for more results of the selected tab. It does so only if
 * the query is non-blank, the tab has more results, and no search or load-more is already running.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioUiState
import com.weltelio.app.WelteLioViewModel

internal class SearchLoadMoreCheck(
    private val query: String,
    private val selectedHasMore: Boolean,
    private val uiState: WelteLioUiState,
    private val viewModel: WelteLioViewModel,
    private val selectedTab: SearchResultTab,
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(trigger: Boolean) {
        // Checking both loading flags stops a second request from starting while a load is still
        // in progress.
        if (query.isNotBlank() &&
            selectedHasMore &&
            !uiState.isSearching &&
            !uiState.isLoadingMoreSearch
        ) {
            viewModel.loadMoreSearchResults(selectedTab.toKind())
        }
    }
}
