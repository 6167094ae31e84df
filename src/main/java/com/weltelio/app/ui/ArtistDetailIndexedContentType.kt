/*
 * Looks up items[index] only so an out-of-range index throws, then always returns null as the
 * content type.
 */
package com.weltelio.app.ui

import kotlin.jvm.internal.Lambda

class ArtistDetailIndexedContentType(private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
