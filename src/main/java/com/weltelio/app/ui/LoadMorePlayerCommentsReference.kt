/*
 * No-argument function object whose every call forwards to the view model's
 * loadMorePlayerComments.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class LoadMorePlayerCommentsReference(
    private val viewModel: WelteLioViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMorePlayerComments()
    }
}
