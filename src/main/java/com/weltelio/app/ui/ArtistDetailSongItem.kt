/*
 * Renders one numbered row of an artist's song list when a lazy list calls it with an index. It
 * reads the song from items, asks the caller's predicates for like state, and passes cached
 * callbacks to ArtistSongSurface. The action callback writes the song into the shared actionSong
 * state.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import com.weltelio.app.data.model.Song

// Item content for the artist song list: a numbered song surface with like and action callbacks.
class ArtistDetailSongItem(
    private val items: List<Song>,
    private val dark: Boolean,
    private val cardColor: Color,
    private val borderColor: Color,
    private val isSongLiked: (Song) -> Boolean,
    private val isSongLikeLoading: (Song) -> Boolean,
    private val onSongClick: (Song) -> Unit,
    private val onToggleSongLike: (Song) -> Unit,
    private val actionSong: MutableState<Song?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // Throws if i is outside items, so the list's item count must equal items.size.
        val song = items[i]
        val liked = isSongLiked(song)
        val likeLoading = isSongLikeLoading(song)
        // Keyed on callback and song, so recomposition reuses the same lambda until either
        // changes.
        val onClick = remember(onSongClick, song) { { onSongClick(song) } }
        // Local songs cannot be liked.
        val onToggle = if (song.sourceId == "local")
            null
        else
            remember(onToggleSongLike, song) { { onToggleSongLike(song) } }
        val onAction = remember(actionSong, song) { { actionSong.value = song } }
        // Position is one-based, so index 0 shows as 1.
        ArtistSongSurface(i + 1, song, dark, cardColor, borderColor, liked, likeLoading, onClick, onToggle, onAction)
    }
}
