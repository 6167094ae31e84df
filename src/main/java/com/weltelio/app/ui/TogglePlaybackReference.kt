/*
 * No-argument function object that calls the view model's togglePlayback on each invocation.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class TogglePlaybackReference(
    private val viewModel: WelteLioViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.togglePlayback()
    }
}
