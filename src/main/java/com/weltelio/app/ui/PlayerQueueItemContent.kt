/*
 * Renders one row of a lazy queue list. It looks up an (queue index, song) pair by the lazy index
 * and draws PlayerQueueRow with that song. The row is marked current when its queue index equals
 * playback.currentIndex. The lazy index and queue index can differ because items carries its own
 * queue positions.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.weltelio.app.data.model.Song
import com.weltelio.app.playback.PlaybackState

internal class PlayerQueueItemContent(
    private val items: List<Pair<Int, Song>>,
    private val playback: PlaybackState,
    private val dark: Boolean,
    private val accent: Color,
    private val onSongSelect: (Int) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val queueIndex = item.first
        val song = item.second
        // The click lambda is remembered by callback and queue index, so it stays the same across
        // recompositions. For example, with items [(3, a), (7, b)], lazy index 1 gives queueIndex
        // 7, and a click calls onSongSelect(7).
        val onClick = remember(onSongSelect, queueIndex) { { onSongSelect(queueIndex) } }
        PlayerQueueRow(
            index = queueIndex,
            song = song,
            current = queueIndex == playback.currentIndex,
            queueSheet = false,
            currentPosition = playback.positionMs,
            dark = dark,
            accent = accent,
            showRemove = false,
            onClick = onClick
        )
    }
}
