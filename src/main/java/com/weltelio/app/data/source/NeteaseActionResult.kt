/*
 * Reports whether an action succeeded, with a message string for the outcome.
 */
package com.weltelio.app.data.source

data class NeteaseActionResult(
    val success: Boolean,
    val message: String,
)
