/*
 * Exposes viewModel.isSongLikeLoading as a (Song) -> Boolean callback that asks the view model
 * afresh on every call.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

internal class IsSongLikeLoadingRef(private val viewModel: WelteLioViewModel) : (Song) -> Boolean {
    override fun invoke(song: Song): Boolean {
        return viewModel.isSongLikeLoading(song)
    }
}
