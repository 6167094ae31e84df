/*
 * Renders the playlist at a given index as a PlaylistTile for a lazy list; the LazyItemScope
 * argument goes unused.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist

internal class HomeScreenPlaylistItem(
    private val items: List<MusicPlaylist>,
    private val viewModel: WelteLioViewModel
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val playlist = items[index]
        // The click handler is remembered against both the view model and the playlist, so it is
        // rebuilt only when either changes.
        PlaylistTile(playlist, remember(viewModel, playlist) { HomeScreenOpenPlaylist(viewModel, playlist) })
    }
}
