/*
 * Passes only true values on to the wrapped collector and drops false ones.
 */
package com.weltelio.app.ui

import kotlinx.coroutines.flow.FlowCollector

internal class SearchScreenFilterCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) collector.emit(value)
    }
}
