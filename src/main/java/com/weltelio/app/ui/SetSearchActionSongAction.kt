/*
 * When invoked, stores its song in actionSong, so anything reading that state sees this song.
 */
package com.weltelio.app.ui

import androidx.compose.runtime.MutableState
import com.weltelio.app.data.model.Song

internal class SetSearchActionSongAction(
    private val song: Song,
    private val actionSong: MutableState<Song?>
) : () -> Unit {
    override fun invoke() {
        actionSong.value = song
    }
}
