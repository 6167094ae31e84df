/*
 * Draws one song row of a lazy list. It reads the item at the given index as a Song and asks the
 * view model whether the song is liked and whether a like change is loading. It then passes those
 * flags and three remembered click actions to SearchSongResultRow.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

internal class IndexedSongItem(
    private val items: List<Any?>,
    private val dark: Boolean,
    private val viewModel: WelteLioViewModel,
    private val actionSong: MutableState<Song?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at this index is not a Song.
        val song = items[index] as Song
        val liked = viewModel.isSongLiked(song)
        val likeBusy = viewModel.isSongLikeLoading(song)
        // Keyed on viewModel and song, so the same action object is reused across recompositions
        // until either one changes.
        val playSong = remember(viewModel, song) { PlaySongAction(viewModel, song) }
        // Songs whose sourceId is "local" get no like action, so the row receives null for
        // onToggleLike.
        val toggleLike = if (song.sourceId == "local") {
            null
        } else {
            remember(viewModel, song) { ToggleSongLikeAction(viewModel, song) }
        }
        val openActions = remember(song) { SetSearchActionSongAction(song, actionSong) }
        // The rank counts from 1, so the item at index 0 shows rank 1.
        SearchSongResultRow(
            rank = index + 1,
            song = song,
            dark = dark,
            liked = liked,
            likeBusy = likeBusy,
            onClick = playSong,
            onToggleLike = toggleLike,
            onOpenActions = openActions
        )
    }
}
