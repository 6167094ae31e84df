/*
 * No-argument function object that calls the view model's previous on each invocation.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class PreviousReference(
    private val viewModel: WelteLioViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.previous()
    }
}
