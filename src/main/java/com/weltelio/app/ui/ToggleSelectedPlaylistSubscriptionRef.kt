/*
 * Exposes viewModel.toggleSelectedPlaylistSubscription as a no-argument callback that toggles on
 * each invoke.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class ToggleSelectedPlaylistSubscriptionRef(private val viewModel: WelteLioViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.toggleSelectedPlaylistSubscription()
    }
}
