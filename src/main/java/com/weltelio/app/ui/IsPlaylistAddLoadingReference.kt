/*
 * Predicate object that returns the view model's isPlaylistAddLoading result for each
 * MusicPlaylist, asking again on every call.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist

internal class IsPlaylistAddLoadingReference(
    private val viewModel: WelteLioViewModel
) : (MusicPlaylist) -> Boolean {
    override fun invoke(playlist: MusicPlaylist): Boolean =
        viewModel.isPlaylistAddLoading(playlist)
}
