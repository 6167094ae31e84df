/*
 * Reads items[index] only for its bounds check, then always returns null as the content type.
 */
package com.weltelio.app.ui

import kotlin.jvm.internal.Lambda

class ArtistDetailSongContentType(private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
