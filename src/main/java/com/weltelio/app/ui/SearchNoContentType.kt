/*
 * Gives a null content type for every item, whatever is passed.
 */
package com.weltelio.app.ui

private object SearchNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
