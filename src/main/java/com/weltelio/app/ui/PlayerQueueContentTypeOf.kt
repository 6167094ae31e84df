/*
 * Turns a lazy-list index into a content type by applying contentType to the queue pair at that
 * position in items.
 */
package com.weltelio.app.ui

import com.weltelio.app.data.model.Song

internal class PlayerQueueContentTypeOf(
    private val contentType: (Pair<Int, Song>) -> Any?,
    private val items: List<Pair<Int, Song>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
