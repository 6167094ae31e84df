/*
 * Passes each query string unchanged to viewModel.updatePlaylistSongSearchQuery as a (String) ->
 * Unit callback.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class UpdatePlaylistSongSearchQueryRef(private val viewModel: WelteLioViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updatePlaylistSongSearchQuery(query)
    }
}
