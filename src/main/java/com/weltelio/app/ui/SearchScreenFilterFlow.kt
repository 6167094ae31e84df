/*
 * A flow that collects its source through SearchScreenFilterCollector, so each collector receives
 * only the true emissions, in source order.
 */
package com.weltelio.app.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SearchScreenFilterFlow(
    private val source: Flow<Boolean>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(SearchScreenFilterCollector(collector))
    }
}
