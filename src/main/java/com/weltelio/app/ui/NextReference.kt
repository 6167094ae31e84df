/*
 * No-argument function object that calls the view model's next on each invocation.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class NextReference(
    private val viewModel: WelteLioViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.next()
    }
}
