/*
 * Zero-argument callback that forwards each invocation to the view model's openDonationSettings
 * action.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class AccountScreenOpenDonationSettings(
    private val viewModel: WelteLioViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openDonationSettings()
    }
}
