/*
 * A key function that ignores its item and always returns null.
 */
package com.weltelio.app.ui

private object HomeScreenNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
