/*
 * Turns a lazy-list index into a list key by applying key to the comment at that position in
 * items.
 */
package com.weltelio.app.ui

import com.weltelio.app.data.model.PlaylistComment

internal class PlayerCommentsKeyOf(
    private val key: (PlaylistComment) -> Any,
    private val items: List<PlaylistComment>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
