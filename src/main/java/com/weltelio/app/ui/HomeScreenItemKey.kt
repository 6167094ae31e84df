package com.weltelio.app.ui

// Maps a lazy list index to the key of the item at that position.
/**
 * Maps a list index to the key function's result for the item at that index.
 */
public class HomeScreenItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * An index outside items throws from List.get rather than returning null.
     */
    override fun invoke(index: Int): Any = key.invoke(items.get(index))
}
