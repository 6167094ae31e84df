/*
 * Renders one row of a playlist's song list when a lazy list calls it with an index, wrapping
 * SongRow in a padded, rounded, bordered card. Like state comes from the caller's predicates. The
 * action callback stores the song in the shared actionSong state.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.weltelio.app.data.model.Song

// Item content for the playlist song list: a song row inside a bordered card.
class PlaylistDetailSongItem(
    private val items: List<Song>,
    private val borderColor: Color,
    private val cardColor: Color,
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
        Surface(
            modifier = Modifier.padding(horizontal = 18.dp),
            shape = RoundedCornerShape(20.dp),
            color = cardColor,
            border = BorderStroke(1.dp, borderColor)
        ) {
            val liked = isSongLiked(song)
            val likeLoading = isSongLikeLoading(song)
            // Keyed on callback and song, so recomposition keeps the same lambda until either
            // changes.
            val onClick = remember(onSongClick, song) { { onSongClick(song) } }
            // Local songs cannot be liked.
            val onToggle = if (song.sourceId == "local")
                null
            else
                remember(onToggleSongLike, song) { { onToggleSongLike(song) } }
            // Writing actionSong.value makes composables that read that state recompose.
            val onAction = remember(actionSong, song) { { actionSong.value = song } }
            // Unlike the artist list, these rows carry no position number.
            SongRow(song, liked, likeLoading, onClick, onToggle, onAction)
        }
    }
}
