package com.weltelio.app.ui

/**
 * Content-type lookup where every index yields null, giving all lines one type.
 */
class GlassLyricsPanelContentType(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Only touches the item; all lines share the same (null) content type.
        items[index]
        return null
    }
}
