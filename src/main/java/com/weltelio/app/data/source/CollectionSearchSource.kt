package com.weltelio.app.data.source

import com.weltelio.app.data.model.MusicPlaylist

/**
 * A source that finds playlists, albums and artists; offset counts items skipped.
 */
interface CollectionSearchSource {
    /**
     * Hits are MusicPlaylist shells of kind Playlist, Album or Artist.
     */
    suspend fun searchPlaylists(query: String, limit: Int, offset: Int): List<MusicPlaylist>

    suspend fun searchAlbums(query: String, limit: Int, offset: Int): List<MusicPlaylist>

    suspend fun searchArtists(query: String, limit: Int, offset: Int): List<MusicPlaylist>
}
