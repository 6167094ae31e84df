/*
 * Maps a list index to the contentType result for that index's item.
 */
package com.weltelio.app.ui

internal class SearchHistoryContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
