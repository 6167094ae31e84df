/*
 * Adapts a per-item key function into the index-based key lookup a lazy list calls.
 */
package com.weltelio.app.ui

/** LazyColumn key 回调：按索引取项并计算其 key。 */
internal class CustomSourceItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
