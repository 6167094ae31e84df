/*
 * Zero-argument callback that forwards each invocation to the view model's loginNetease.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class AccountScreenLoginNetease(
    private val viewModel: WelteLioViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.loginNetease()
    }
}
