package com.weltelio.app.ui

// Default lambda of the lazy list that yields no value for any item.
object PlaylistDetailDefaultContentType : Function1<Any, Nothing?> {
    /**
     * Null puts every item in one shared content type.
     */
    override fun invoke(item: Any): Nothing? = null
}
