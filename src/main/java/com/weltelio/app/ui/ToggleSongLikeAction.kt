/*
 * Forwards its one song to viewModel.toggleSongLike each time it is invoked and holds no other
 * state.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

internal class ToggleSongLikeAction(
    private val viewModel: WelteLioViewModel,
    private val song: Song
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleSongLike(song)
    }
}
