/*
 * Turns an (index, item) key function into an index-only lookup; an out-of-range index throws.
 */
package com.weltelio.app.ui

class ImmersiveLyricsItemKey(private val key: (index: Int, item: Any?) -> Any, private val items: List<Any>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
