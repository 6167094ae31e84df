/*
 * Forwards the chosen PlaylistCommentSort to viewModel.selectPlaylistCommentSort, so sort controls
 * can take a (PlaylistCommentSort) -> Unit callback.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.PlaylistCommentSort

internal class SelectPlaylistCommentSortRef(private val viewModel: WelteLioViewModel) : (PlaylistCommentSort) -> Unit {
    override fun invoke(sort: PlaylistCommentSort) {
        viewModel.selectPlaylistCommentSort(sort)
    }
}
