/*
 * Ignores its argument and returns null for any item it is given.
 */
package com.weltelio.app.ui

internal object AlbumItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
