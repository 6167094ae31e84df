package com.weltelio.app.ui

/**
 * Key selector that returns null for every item, whatever it is passed.
 */
private object HomeScreenNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
