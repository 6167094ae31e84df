/*
 * Turns a lazy-list index into a content type by applying contentType to the comment stored at
 * that position in items.
 */
package com.weltelio.app.ui

import com.weltelio.app.data.model.PlaylistComment

internal class PlayerCommentsContentTypeOf(
    private val contentType: (PlaylistComment) -> Any?,
    private val items: List<PlaylistComment>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
