/*
 * Function object that forwards a Song to the view model's toggleSongLike, the same call
 * ToggleSongLikeReference makes.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

internal class ToggleSongLikeFromPlayerReference(
    private val viewModel: WelteLioViewModel
) : (Song) -> Unit {
    override fun invoke(song: Song) {
        viewModel.toggleSongLike(song)
    }
}
