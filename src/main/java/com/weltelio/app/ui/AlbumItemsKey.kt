/*
 * Turns a list index into a key by passing items[index] to key.
 */
package com.weltelio.app.ui

internal class AlbumItemsKey<AlbumId : Any, T>(
    private val key: (T) -> AlbumId,
    private val items: List<T>
) : (Int) -> AlbumId {
    override fun invoke(index: Int): AlbumId = key(items[index])
}
