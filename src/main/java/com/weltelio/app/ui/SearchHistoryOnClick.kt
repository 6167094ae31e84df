/*
 * Tap handler that ignores the tap offset and passes its keyword to onHistoryClick.
 */
package com.weltelio.app.ui

import androidx.compose.ui.geometry.Offset

internal class SearchHistoryOnClick(
    private val onHistoryClick: (String) -> Unit,
    private val keyword: String
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onHistoryClick(keyword)
    }
}
