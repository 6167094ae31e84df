/*
 * Exposes viewModel.refreshPlaylistComments as a no-argument callback that calls it on each
 * invoke.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class RefreshPlaylistCommentsRef(private val viewModel: WelteLioViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshPlaylistComments()
    }
}
