/*
 * Adapts a per-item contentType function into the index-based lookup a lazy list calls.
 */
package com.weltelio.app.ui

/** LazyColumn contentType 回调：按索引取项并计算其 contentType。 */
internal class CustomSourceContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
