/*
 * Zero-argument callback that forwards each invocation to the view model's openPlaybackSettings
 * action.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class AccountScreenOpenPlaybackSettings(
    private val viewModel: WelteLioViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openPlaybackSettings()
    }
}
