/*
 * Forwards the chosen playlist to viewModel.openPlaylist, so a list can take a (MusicPlaylist) ->
 * Unit callback.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist

internal class OpenPlaylistRef(private val viewModel: WelteLioViewModel) : (MusicPlaylist) -> Unit {
    override fun invoke(playlist: MusicPlaylist) {
        viewModel.openPlaylist(playlist)
    }
}
