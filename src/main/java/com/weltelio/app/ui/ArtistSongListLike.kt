/*
 * Binds one song to the like-toggle callback; invoking it passes that song on.
 */
package com.weltelio.app.ui

import com.weltelio.app.data.model.Song

private class ArtistSongListLike(

    private val onToggleSongLike: (Song) -> Unit,

    private val song: Song

) : () -> Unit {

    override fun invoke()

    {

        onToggleSongLike(song)

    }

}
