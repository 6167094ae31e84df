/*
 * Function object that passes the Long position unchanged to the view model's seekTo on each call.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class SeekToReference(
    private val viewModel: WelteLioViewModel
) : (Long) -> Unit {
    override fun invoke(positionMs: Long) {
        viewModel.seekTo(positionMs)
    }
}
