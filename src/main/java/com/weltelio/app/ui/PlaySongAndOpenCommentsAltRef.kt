/*
 * Forwards a song to viewModel.playSongAndOpenComments as a (Song) -> Unit callback, the same as
 * PlaySongAndOpenCommentsRef.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

internal class PlaySongAndOpenCommentsAltRef(private val viewModel: WelteLioViewModel) : (Song) -> Unit {
    override fun invoke(song: Song) { viewModel.playSongAndOpenComments(song) }
}
