package com.weltelio.app.data.source

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.Song

/**
 * A source that fills in a playlist, album or artist (songs, and an artist's albums), and pages
 * an artist's songs.
 */
interface CollectionDetailSource {
    /**
     * Takes a search-hit shell and returns the same item with its contents loaded.
     */
    suspend fun playlistDetail(playlist: MusicPlaylist): MusicPlaylist

    suspend fun artistSongs(artist: MusicPlaylist, limit: Int, offset: Int): List<Song>
}
