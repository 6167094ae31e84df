/*
 * Function object that forwards a chosen PlaylistCommentSort, used here for player comments, to
 * the view model's selectPlayerCommentSort.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.PlaylistCommentSort

internal class SelectPlayerCommentSortReference(
    private val viewModel: WelteLioViewModel
) : (PlaylistCommentSort) -> Unit {
    override fun invoke(sort: PlaylistCommentSort) {
        viewModel.selectPlayerCommentSort(sort)
    }
}
