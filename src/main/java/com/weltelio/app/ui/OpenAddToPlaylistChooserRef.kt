/*
 * Forwards a possibly null song to viewModel.openAddToPlaylistChooser as a (Song?) -> Unit
 * callback, passing null through unchanged.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

internal class OpenAddToPlaylistChooserRef(private val viewModel: WelteLioViewModel) : (Song?) -> Unit {
    override fun invoke(song: Song?) {
        viewModel.openAddToPlaylistChooser(song)
    }
}
