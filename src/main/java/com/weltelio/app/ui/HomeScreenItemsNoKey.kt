/*
 * Singleton function that ignores its argument and always returns null.
 */
package com.weltelio.app.ui

public object HomeScreenItemsNoKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
