/*
 * Wraps the view model's addPlaylistChooserSongToPlaylist call as a function object that takes the
 * chosen MusicPlaylist and returns nothing.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist

internal class AddPlaylistChooserSongToPlaylistReference(
    private val viewModel: WelteLioViewModel
) : (MusicPlaylist) -> Unit {
    override fun invoke(playlist: MusicPlaylist) {
        viewModel.addPlaylistChooserSongToPlaylist(playlist)
    }
}
