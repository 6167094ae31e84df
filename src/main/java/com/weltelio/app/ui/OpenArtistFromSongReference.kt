/*
 * Function object that hands each Song it receives to the view model's openArtistFromSong.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

internal class OpenArtistFromSongReference(
    private val viewModel: WelteLioViewModel
) : (Song) -> Unit {
    override fun invoke(song: Song) {
        viewModel.openArtistFromSong(song)
    }
}
