/*
 * File-private function object that forwards each Song to the view model's toggleSongLike, just as
 * ToggleSongLikeFromPlayerReference does.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

private class ToggleSongLikeReference(
    private val viewModel: WelteLioViewModel
) : (Song) -> Unit {
    override fun invoke(song: Song) {
        viewModel.toggleSongLike(song)
    }
}
