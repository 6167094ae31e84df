package com.weltelio.app.ui

// Maps a lazy list index to the content type of the item at that position.
public class HomeScreenItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * The content type may be null; the index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
