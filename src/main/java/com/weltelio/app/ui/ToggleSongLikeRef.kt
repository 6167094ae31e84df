/*
 * Forwards a song to viewModel.toggleSongLike, so like buttons can take a (Song) -> Unit callback.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

internal class ToggleSongLikeRef(private val viewModel: WelteLioViewModel) : (Song) -> Unit {
    override fun invoke(song: Song) {
        viewModel.toggleSongLike(song)
    }
}
