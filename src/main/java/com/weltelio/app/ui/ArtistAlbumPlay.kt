/*
 * Binds one album to a click callback; invoking it passes that album on.
 */
package com.weltelio.app.ui

import com.weltelio.app.data.model.MusicPlaylist

internal class ArtistAlbumPlay(

    private val onAlbumClick: (MusicPlaylist) -> Unit,

    private val album: MusicPlaylist

) : () -> Unit {

    override fun invoke()

    {

        onAlbumClick(album)

    }

}
