/*
 * Produces an item key by passing the index and items[index] to the supplied two-argument key
 * function.
 */
package com.weltelio.app.ui

import kotlin.jvm.internal.Lambda

class ArtistDetailSongKeyB(
    private val key: Function2<Int, Any?, Any>,
    private val items: List<Any?>,
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
