/*
 * Builds a list key from both the index and the item at that index.
 */
package com.weltelio.app.ui

internal class IndexedItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
