package com.weltelio.app.ui

/**
 * Maps a list index to the key function's result for the item at that index.
 */
private class HomeScreenItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
