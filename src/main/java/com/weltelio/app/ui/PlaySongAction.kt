/*
 * Bundles a view model and a song into a no-argument function that asks the view model to play
 * that song each time it is called.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

internal class PlaySongAction(
    private val viewModel: WelteLioViewModel,
    private val song: Song,
) : () -> Unit {
    override fun invoke() {
        viewModel.playSong(song)
    }
}
