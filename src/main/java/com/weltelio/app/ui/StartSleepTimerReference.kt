/*
 * Two-argument function object that passes minutes and the endAtSongEnd flag, in that order, to
 * the view model's startSleepTimer.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class StartSleepTimerReference(
    private val viewModel: WelteLioViewModel
) : (Int, Boolean) -> Unit {
    override fun invoke(minutes: Int, endAtSongEnd: Boolean) {
        viewModel.startSleepTimer(minutes, endAtSongEnd)
    }
}
