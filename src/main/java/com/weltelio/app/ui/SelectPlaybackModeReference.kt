/*
 * Function object that forwards the chosen PlaybackMode value, unchanged, to the view model's
 * selectPlaybackMode.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.playback.PlaybackMode

internal class SelectPlaybackModeReference(
    private val viewModel: WelteLioViewModel
) : (PlaybackMode) -> Unit {
    override fun invoke(mode: PlaybackMode) {
        viewModel.selectPlaybackMode(mode)
    }
}
