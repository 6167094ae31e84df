/*
 * Listens for taps and long presses on one search history entry and sends that entry's keyword to
 * the matching callback.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.detectSearchHistoryTaps(
    onHistoryLongClick: (String) -> Unit,
    keyword: String,
    onHistoryClick: (String) -> Unit
) {
    detectTapGestures(
        onLongPress = SearchHistoryLongPress(onHistoryLongClick, keyword),
        onTap = SearchHistoryOnClick(onHistoryClick, keyword)
    )
}
