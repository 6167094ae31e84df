/*
 * No-argument function object whose every call forwards to the view model's refreshPlayerComments.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class RefreshPlayerCommentsReference(
    private val viewModel: WelteLioViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshPlayerComments()
    }
}
