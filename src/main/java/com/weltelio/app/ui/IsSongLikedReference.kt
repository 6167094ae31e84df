/*
 * File-private predicate object that returns the view model's isSongLiked answer for each Song
 * passed in.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

private class IsSongLikedReference(
    private val viewModel: WelteLioViewModel
) : (Song) -> Boolean {
    override fun invoke(song: Song): Boolean = viewModel.isSongLiked(song)
}
