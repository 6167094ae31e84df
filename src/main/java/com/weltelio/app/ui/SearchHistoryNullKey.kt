/*
 * Key function that ignores its item and always returns null.
 */
package com.weltelio.app.ui

internal object SearchHistoryNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
