/*
 * Derives a lazy list item's key by applying the supplied key function to items[index].
 */
package com.weltelio.app.ui

import kotlin.jvm.internal.Lambda

class ArtistDetailItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
