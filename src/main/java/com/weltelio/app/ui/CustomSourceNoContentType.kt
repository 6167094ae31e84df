package com.weltelio.app.ui

/** LazyColumn 默认 contentType 回调：任何项都返回 null。 */
internal object CustomSourceNoContentType : (Any?) -> Any? {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override fun invoke(ignored: Any?): Any? = null
}
