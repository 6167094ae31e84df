/*
 * Zero-argument callback that writes its captured song into the given mutable state, replacing any
 * earlier value.
 */
package com.weltelio.app.ui

import androidx.compose.runtime.MutableState

import com.weltelio.app.data.model.Song

internal class HomeScreenSetActionSong(
    private val song: Song,
    private val actionSong: MutableState<Song?>,
) : Function0<Unit> {
    override fun invoke() {
        actionSong.value = song
    }
}
