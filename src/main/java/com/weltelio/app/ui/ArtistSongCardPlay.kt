/*
 * Binds one song to the play callback; invoking it passes that song.
 */
package com.weltelio.app.ui

import com.weltelio.app.data.model.Song

private class ArtistSongCardPlay(

    private val onSongClick: (Song) -> Unit,

    private val song: Song

) : () -> Unit {

    override fun invoke()

    {

        onSongClick(song)

    }

}
