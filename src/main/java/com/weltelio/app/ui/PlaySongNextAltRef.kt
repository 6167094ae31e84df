/*
 * Forwards a song to viewModel.playSongNext as a (Song) -> Unit callback, the same as
 * PlaySongNextRef.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song

internal class PlaySongNextAltRef(private val viewModel: WelteLioViewModel) : (Song) -> Unit {
    override fun invoke(song: Song) { viewModel.playSongNext(song) }
}
