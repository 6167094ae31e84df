/*
 * Function object that passes a parent comment id string straight to the view model's
 * loadPlayerCommentReplies.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class LoadPlayerCommentRepliesReference(
    private val viewModel: WelteLioViewModel
) : (String) -> Unit {
    override fun invoke(parentId: String) {
        viewModel.loadPlayerCommentReplies(parentId)
    }
}
