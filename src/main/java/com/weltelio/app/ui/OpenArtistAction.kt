/*
 * Holds one artist entry and passes it to openPlaylistFromSearch each time it is invoked.
 */
package com.weltelio.app.ui

import com.weltelio.app.data.model.MusicPlaylist

internal class OpenArtistAction(
    private val openPlaylistFromSearch: (MusicPlaylist) -> Unit,
    private val artist: MusicPlaylist
) : () -> Unit {
    override fun invoke() {
        openPlaylistFromSearch(artist)
    }
}
