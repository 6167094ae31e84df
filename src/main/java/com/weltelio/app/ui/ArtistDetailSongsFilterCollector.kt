/*
 * Passes on only true values; each value must be a Boolean, else the cast throws.
 */
package com.weltelio.app.ui

import kotlinx.coroutines.flow.FlowCollector

internal class ArtistDetailSongsFilterCollector<T>(

    private val collector: FlowCollector<T>

) : FlowCollector<T> {

    override suspend fun emit(value: T)

    {

        if (value as Boolean) collector.emit(value)

    }

}
