package com.weltelio.app.ui

// Default lambda of the lazy list that yields no value for any item.
object PlaylistDetailDefaultKey : Function1<Any, Nothing?> {
    /**
     * A null key lets the list fall back to position-based identity.
     */
    override fun invoke(item: Any): Nothing? = null
}
