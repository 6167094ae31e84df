/*
 * Maps a lazy list index to a key by applying key to the minute value stored at that index.
 */
package com.weltelio.app.ui

internal class SleepTimerItemKey(
    private val key: (Int) -> Any,
    private val items: List<Int>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
