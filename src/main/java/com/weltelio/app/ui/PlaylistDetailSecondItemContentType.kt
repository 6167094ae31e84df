/*
 * Adapts an item-based content-type lambda to the index-based form by looking up items[i].
 */
package com.weltelio.app.ui

class PlaylistDetailSecondItemContentType(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
