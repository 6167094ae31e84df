/*
 * File-private predicate object that returns the view model's isSongLikeLoading result for a Song,
 * asking again on every invocation.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

private class IsSongLikeLoadingReference(
    private val viewModel: WelteLioViewModel
) : (Song) -> Boolean {
    override fun invoke(song: Song): Boolean = viewModel.isSongLikeLoading(song)
}
