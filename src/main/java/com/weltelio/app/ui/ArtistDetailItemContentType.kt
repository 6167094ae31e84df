/*
 * Computes a lazy list item's content type by applying the given contentType function to
 * items[index].
 */
package com.weltelio.app.ui

import kotlin.jvm.internal.Lambda

class ArtistDetailItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
