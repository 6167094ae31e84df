/*
 * Key function that returns null for every item, so no key is supplied.
 */
package com.weltelio.app.ui

internal object PlayerCommentImageNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
