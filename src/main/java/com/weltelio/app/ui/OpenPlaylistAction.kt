/*
 * Captures one playlist so a no-argument click handler can forward it to openPlaylistFromSearch.
 */
package com.weltelio.app.ui

import com.weltelio.app.data.model.MusicPlaylist

internal class OpenPlaylistAction(
    private val openPlaylistFromSearch: (MusicPlaylist) -> Unit,
    private val playlist: MusicPlaylist
) : () -> Unit {
    override fun invoke() {
        openPlaylistFromSearch(playlist)
    }
}
