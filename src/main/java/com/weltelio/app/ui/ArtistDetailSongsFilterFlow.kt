/*
 * Wraps a flow so its collectors receive only true values, filtering each emission through the
 * matching collector.
 */
package com.weltelio.app.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ArtistDetailSongsFilterFlow<T>(

    private val flow: Flow<T>

) : Flow<T> {

    override suspend fun collect(collector: FlowCollector<T>)

    {

        flow.collect(ArtistDetailSongsFilterCollector(collector))

    }

}
