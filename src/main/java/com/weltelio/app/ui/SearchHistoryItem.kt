/*
 * Draws one search-history keyword from items as a rounded chip in a lazy list. A tap passes the
 * keyword to onHistoryClick, and a long press passes it to onHistoryLongClick. The gesture handler
 * is remembered for each keyword and callback set, so it is rebuilt only when one of those
 * changes.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

internal class SearchHistoryItem(
    private val items: List<String>,
    private val chipBorder: Color,
    private val onHistoryLongClick: (String) -> Unit,
    private val onHistoryClick: (String) -> Unit,
    private val chipColor: Color,
    private val dark: Boolean,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val item = items[index]
        // A 999.dp radius is larger than half of any chip height, which gives the chip fully
        // rounded ends.
        val shape = RoundedCornerShape(999.dp)
        val border = BorderStroke(1.dp, chipBorder)
        val pressHandler: suspend PointerInputScope.() -> Unit =
            remember(onHistoryLongClick, item, onHistoryClick) {
                {
                    detectTapGestures(
                        onLongPress = { onHistoryLongClick(item) },
                        onTap = { onHistoryClick(item) },
                    )
                }
            }
        Surface(
            modifier = Modifier.pointerInput(item, pressHandler),
            shape = shape,
            color = chipColor,
            border = border,
        ) {
            SearchHistoryKeywordText(dark, item)
        }
    }
}
