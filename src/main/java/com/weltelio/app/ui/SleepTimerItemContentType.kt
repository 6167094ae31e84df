/*
 * Returns null for every item, so all sleep-timer entries report the same content type.
 */
package com.weltelio.app.ui

internal object SleepTimerItemContentType : (Int) -> Any? {
    override fun invoke(item: Int): Any? = null
}
