/*
 * Forwards a song to viewModel.playSongNext, so UI code can take a (Song) -> Unit callback.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

internal class PlaySongNextRef(private val viewModel: WelteLioViewModel) : (Song) -> Unit {
    override fun invoke(song: Song) {
        viewModel.playSongNext(song)
    }
}
