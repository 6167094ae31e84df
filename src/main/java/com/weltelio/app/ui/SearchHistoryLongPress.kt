/*
 * Long-press handler that ignores the press position and passes its keyword to onHistoryLongClick.
 */
package com.weltelio.app.ui

import androidx.compose.ui.geometry.Offset

internal class SearchHistoryLongPress(
    private val onHistoryLongClick: (String) -> Unit,
    private val keyword: String
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onHistoryLongClick(keyword)
    }
}
