/*
 * Renders the song at a given index as a SongRow, reading its liked and like-loading flags from
 * the view model and building remembered handlers for play, like and more actions.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

internal class HomeScreenSongItem(
    private val items: List<Song>,
    private val viewModel: WelteLioViewModel,
    private val actionSong: MutableState<Song?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val song = items[index]
        SongRow(
            song = song,
            liked = viewModel.isSongLiked(song),
            likeBusy = viewModel.isSongLikeLoading(song),
            onPlay = remember(viewModel, song) { HomeScreenPlaySong(viewModel, song) },
            onLike = if (song.sourceId == "local") null else remember(viewModel, song) { HomeScreenToggleSongLike(viewModel, song) },
            onMore = remember(song) { HomeScreenSetActionSong(song, actionSong) }
        )
    }
}
