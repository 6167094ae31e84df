/*
 * Zero-argument callback bound to one song; invoking it asks the view model to play that song.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

internal class HomeScreenPlaySong(
    private val viewModel: WelteLioViewModel,
    private val song: Song,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.playSong(song)
    }
}
