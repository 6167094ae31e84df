/*
 * Renders one queue entry for a lazy list. invoke reads the (index, song) pair at the given
 * position and draws it with PlayerQueueRow, using playback's current position, the dark flag and
 * accent turned into a Color. Taps go through a remembered PlayerQueueItemSongSelect.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.weltelio.app.data.model.Song
import com.weltelio.app.playback.PlaybackState

private class PlayerQueueItem(
    private val items: List<Pair<Int, Song>>,
    private val playback: PlaybackState,
    private val dark: Boolean,
    private val accent: Long,
    private val onSongSelect: (Int) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, position: Int) {
        // position is the slot in items, while index is the pair's own first value, and index is
        // the value onSongSelect receives.
        val (index, song) = items[position]
        // Every row here is drawn as not current, outside the queue sheet and without a remove
        // control.
        PlayerQueueRow(
            index = index,
            song = song,
            current = false,
            queueSheet = false,
            currentPosition = playback.positionMs,
            dark = dark,
            accent = Color(accent),
            showRemove = false,
            onClick = remember(onSongSelect, index) { PlayerQueueItemSongSelect(onSongSelect, index) },
        )
    }
}
