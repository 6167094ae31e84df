/*
 * Exposes opening a playlist on the view model as a function of that playlist, usable as a click
 * callback.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist

internal class OpenPlaylistFunction(
    private val viewModel: WelteLioViewModel,
) : (MusicPlaylist) -> Unit {
    override fun invoke(playlist: MusicPlaylist) {
        viewModel.openPlaylist(playlist)
    }
}
