/*
 * Function object that forwards an optional reason, null included, unchanged to the view model's
 * dismissLikePrompt.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class DismissLikePromptReference(
    private val viewModel: WelteLioViewModel
) : (String?) -> Unit {
    override fun invoke(reason: String?) {
        viewModel.dismissLikePrompt(reason)
    }
}
