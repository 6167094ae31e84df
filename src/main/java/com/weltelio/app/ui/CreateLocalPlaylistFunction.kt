/*
 * Exposes local playlist creation on the view model as a function taking a name.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class CreateLocalPlaylistFunction(
    private val viewModel: WelteLioViewModel,
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.createLocalPlaylist(name)
    }
}
