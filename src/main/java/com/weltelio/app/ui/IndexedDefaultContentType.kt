package com.weltelio.app.ui

/**
 * Reads the item at the index, so an out-of-range index still throws, yet reports no content type.
 */
internal class IndexedDefaultContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is read, but the default content type is always null.
        items[index]
        return null
    }
}
