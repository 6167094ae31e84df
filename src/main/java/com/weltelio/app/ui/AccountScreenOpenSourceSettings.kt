/*
 * Zero-argument callback that forwards each invocation to the view model's openSourceSettings
 * action.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class AccountScreenOpenSourceSettings(
    private val viewModel: WelteLioViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openSourceSettings()
    }
}
