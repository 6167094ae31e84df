/*
 * Maps a list index to its item's content type, and an out-of-range index throws.
 */
package com.weltelio.app.ui

private class SearchItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
