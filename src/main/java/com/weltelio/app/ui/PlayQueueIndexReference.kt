/*
 * Function object that sends a queue index to the view model's playQueueIndex, passing the Int
 * through unchecked.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class PlayQueueIndexReference(
    private val viewModel: WelteLioViewModel
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewModel.playQueueIndex(index)
    }
}
