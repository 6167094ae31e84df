/*
 * Turns a list index into a key by passing items[index] to key.
 */
package com.weltelio.app.ui

internal class PlaylistItemsKey<PlaylistId : Any, T>(
    private val key: (T) -> PlaylistId,
    private val items: List<T>
) : (Int) -> PlaylistId {
    override fun invoke(index: Int): PlaylistId = key(items[index])
}
