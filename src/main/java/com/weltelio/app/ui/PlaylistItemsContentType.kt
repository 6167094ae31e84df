/*
 * Turns a list index into a content type by passing items[index] to contentType.
 */
package com.weltelio.app.ui

internal class PlaylistItemsContentType<T, ContentType>(
    private val contentType: (T) -> ContentType,
    private val items: List<T>
) : (Int) -> ContentType {
    override fun invoke(index: Int): ContentType = contentType(items[index])
}
