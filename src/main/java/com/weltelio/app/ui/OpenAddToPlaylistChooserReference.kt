/*
 * File-private function object that forwards a nullable Song, null included, to the view model's
 * openAddToPlaylistChooser.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

private class OpenAddToPlaylistChooserReference(
    private val viewModel: WelteLioViewModel
) : (Song?) -> Unit {
    override fun invoke(song: Song?) {
        viewModel.openAddToPlaylistChooser(song)
    }
}
