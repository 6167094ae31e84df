package com.weltelio.app.ui

// Maps a list index to the key of the item at that index.
class PlaylistDetailItemKey(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    /**
     * The index must be valid for items; the returned key should be unique.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
