/*
 * Maps an index to the non-null key of that index's item.
 */
package com.weltelio.app.ui

internal class SearchHistoryItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
