/*
 * Exposes local playlist deletion on the view model as a one-argument function that a caller can
 * pass as a callback.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist

internal class DeleteLocalPlaylistFunction(
    private val viewModel: WelteLioViewModel,
) : (MusicPlaylist) -> Unit {
    override fun invoke(playlist: MusicPlaylist) {
        viewModel.deleteLocalPlaylist(playlist)
    }
}
