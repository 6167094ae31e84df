/*
 * Records one song in shared mutable state when invoked, replacing whatever song was held there
 * before.
 */
package com.weltelio.app.ui

import androidx.compose.runtime.MutableState
import com.weltelio.app.data.model.Song

private class ArtistSongListActions(

    private val song: Song,

    private val actionSongDelegate: MutableState<Song?>

) : () -> Unit {

    override fun invoke()

    {

        actionSongDelegate.value = song

    }

}
