/*
 * Follows one pointer from its first down until it lifts or no changes remain, adding up its
 * movement on both axes. Once either total passes dragSlopPx, it consumes each later change. The
 * down event and movement under the slop are never consumed, so taps still reach other handlers.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.positionChange
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.protectPlayerTabDrag(dragSlopPx: Float) {
    val down = awaitFirstDown(requireUnconsumed = false)
    var trackedId = down.id
    var totalX = 0f
    var totalY = 0f
    var dragging = false

    while (true) {
        val event = awaitPointerEvent()
        // Keeps following the same pointer id, and falls back to the first change if that pointer
        // is gone. An event with no changes ends tracking.
        val change = event.changes.firstOrNull { it.id == trackedId } ?: event.changes.firstOrNull() ?: return
        trackedId = change.id
        if (change.changedToUpIgnoreConsumed()) return
        val delta = change.positionChange()
        totalX += delta.x
        totalY += delta.y
        // Example with a slop of 8: x moves of 5 and then 4 give a totalX of 9, which is over 8.
        // That second event is already consumed.
        if (!dragging && (abs(totalX) > dragSlopPx || abs(totalY) > dragSlopPx)) {
            dragging = true
        }
        // Once past the slop, swallow the movement so the enclosing sheet does not react to it.
        if (dragging) {
            change.consume()
        }
    }
}
