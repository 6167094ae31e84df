/*
 * No-argument function object whose every call forwards to the view model's refreshCurrentLyrics.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class RefreshCurrentLyricsReference(
    private val viewModel: WelteLioViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshCurrentLyrics()
    }
}
