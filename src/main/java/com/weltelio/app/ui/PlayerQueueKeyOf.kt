/*
 * Turns a lazy-list index into a key by applying key to the queue pair at that position.
 */
package com.weltelio.app.ui

import com.weltelio.app.data.model.Song

internal class PlayerQueueKeyOf(
    private val key: (Pair<Int, Song>) -> Any,
    private val items: List<Pair<Int, Song>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
