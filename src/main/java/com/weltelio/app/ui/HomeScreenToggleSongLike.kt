/*
 * Zero-argument callback bound to one song; invoking it passes that song to the view model's
 * toggleSongLike.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

internal class HomeScreenToggleSongLike(
    private val viewModel: WelteLioViewModel,
    private val song: Song,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.toggleSongLike(song)
    }
}
