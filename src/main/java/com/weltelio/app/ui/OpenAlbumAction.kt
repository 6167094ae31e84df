/*
 * Holds one album and hands it to openPlaylistFromSearch each time it is invoked.
 */
package com.weltelio.app.ui

import com.weltelio.app.data.model.MusicPlaylist

internal class OpenAlbumAction(
    private val openPlaylistFromSearch: (MusicPlaylist) -> Unit,
    private val album: MusicPlaylist
) : () -> Unit {
    override fun invoke() {
        openPlaylistFromSearch(album)
    }
}
