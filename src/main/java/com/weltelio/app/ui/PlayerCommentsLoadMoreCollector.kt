package com.weltelio.app.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.FlowCollector

/**
 * The flags are fixed at construction, so a new collector must be built when any of them changes.
 */
internal class PlayerCommentsLoadMoreCollector(
    private val listState: LazyListState,
    private val hasMore: Boolean,
    private val isLoadingMore: Boolean,
    private val isLoading: Boolean,
    private val onLoadMore: () -> Unit,
) : FlowCollector<Int> {
    // Asks for the next page once the emitted index gets within four items of the end.
    override suspend fun emit(value: Int) {
        val total = listState.layoutInfo.totalItemsCount
        // For example, with 20 items an index of 16 or more triggers loading, and an empty list
        // never does.
        if (hasMore && !isLoadingMore && !isLoading && total > 0 && value >= total - 4) {
            onLoadMore()
        }
    }
}
