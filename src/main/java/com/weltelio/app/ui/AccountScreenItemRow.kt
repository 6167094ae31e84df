/*
 * Draws the lazy-list row at an index by fetching that playlist and passing it to
 * AccountLibraryRow with its subtitle, the dark flag and an open callback.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist

public class AccountScreenItemRow(
    private val playlists: List<MusicPlaylist>,
    private val dark: Boolean,
    private val viewModel: WelteLioViewModel,
) {
    @Composable
    public operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val playlist: MusicPlaylist = playlists.get(index)
        // The open callback is remembered per viewModel and playlist, so recomposition reuses it
        // until either changes.
        AccountLibraryRow(
            playlist = playlist,
            subtitle = playlist.subtitle,
            dark = dark,
            open = remember(viewModel, playlist) { AccountScreenOpenPlaylist(viewModel, playlist) },
        )
    }
}
