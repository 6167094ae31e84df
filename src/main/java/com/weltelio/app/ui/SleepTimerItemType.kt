/*
 * Does the same index-to-minutes lookup as the key adapter, but returns contentType for that
 * minute value.
 */
package com.weltelio.app.ui

internal class SleepTimerItemType(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
