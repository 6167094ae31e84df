/*
 * Maps a list index to the content type computed for its item.
 */
package com.weltelio.app.ui

internal class PlayerCommentImageTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
