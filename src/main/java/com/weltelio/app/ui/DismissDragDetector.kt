/*
 * Follows one pointer gesture and, once it becomes a downward vertical drag that began with the
 * list at its top and a close callback present, adds its movement to a shared offset state and
 * consumes those changes. The loop ends when the tracked pointer lifts or no pointer changes
 * remain. Then the page is closed if the offset reached the threshold, and the offset is reset.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.positionChange
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.awaitDismissDrag(
    listState: LazyListState,
    dragSlopPx: Float,
    onClose: (() -> Unit)?,
    dismissThresholdPx: Float,
    closeSearchPage: () -> Unit,
    dismissDragOffsetPx: MutableFloatState,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    var trackedPointerId = down.id
    var totalX = 0f
    var totalY = 0f
    var verticalDrag = false
    var dismissDrag = false
    while (true) {
        val event = awaitPointerEvent()
        // Follow another pointer when the tracked one is no longer reported.
        val change = event.changes.firstOrNull { it.id == trackedPointerId }
            ?: event.changes.firstOrNull()?.also { trackedPointerId = it.id }
            ?: break
        if (change.changedToUpIgnoreConsumed()) break
        val delta = change.positionChange()
        totalX += delta.x
        totalY += delta.y
        val atTop = listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0
        // Direction is decided once, when |totalY| passes the slop and exceeds 1.2 times |totalX|;
        // for example, totalY 30 and totalX 20 is vertical because 30 > 24.
        if (!verticalDrag && abs(totalY) > dragSlopPx && abs(totalY) > abs(totalX) * 1.2f) {
            verticalDrag = true
            // Only a downward drag starting with the list at its top dismisses the page.
            dismissDrag = onClose != null && atTop && totalY > 0f
        }
        if (dismissDrag) {
            // The clamp at zero keeps the offset from going negative when the finger moves back
            // above where the drag started.
            dismissDragOffsetPx.floatValue = (dismissDragOffsetPx.floatValue + delta.y).coerceAtLeast(0f)
            change.consume()
        }
    }
    if (dismissDrag && dismissDragOffsetPx.floatValue >= dismissThresholdPx) {
        closeSearchPage()
    }
    // The reset runs after every gesture, so the offset returns to zero whether or not the page
    // closed.
    dismissDragOffsetPx.floatValue = 0f
}
