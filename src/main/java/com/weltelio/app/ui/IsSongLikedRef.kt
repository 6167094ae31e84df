/*
 * Exposes viewModel.isSongLiked as a (Song) -> Boolean callback that asks the view model afresh on
 * every call.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

internal class IsSongLikedRef(private val viewModel: WelteLioViewModel) : (Song) -> Boolean {
    override fun invoke(song: Song): Boolean {
        return viewModel.isSongLiked(song)
    }
}
