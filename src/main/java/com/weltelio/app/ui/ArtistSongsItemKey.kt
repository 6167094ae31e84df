package com.weltelio.app.ui

// Default per-item lambda for the songs list: every item yields null.
internal object ArtistSongsItemKey : (Any?) -> Any?

{

    /**
     * The argument is ignored, so every item gets the same null result.
     */
    override fun invoke(item: Any?): Any? = null

}
