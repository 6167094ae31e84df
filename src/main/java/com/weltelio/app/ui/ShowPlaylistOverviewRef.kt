/*
 * Exposes viewModel.showPlaylistOverview as a no-argument callback that calls it on each invoke.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class ShowPlaylistOverviewRef(private val viewModel: WelteLioViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.showPlaylistOverview()
    }
}
