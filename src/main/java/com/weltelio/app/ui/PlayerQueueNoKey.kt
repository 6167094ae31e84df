/*
 * Key or content-type function that ignores its argument and always returns null.
 */
package com.weltelio.app.ui

internal object PlayerQueueNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
