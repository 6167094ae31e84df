/*
 * Sets the contract for music backends: suspending search, stream URL lookup, featured playlists
 * and lyrics.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.LyricLine
import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.MusicSourceInfo
import com.weltelio.app.data.model.Song

interface MusicSource {
    val info: MusicSourceInfo

    suspend fun search(keyword: String): List<Song>

    suspend fun streamUrl(song: Song): String

    suspend fun featured(): List<MusicPlaylist>

    /**
     * Defaults to no lyrics, so backends that lack them need not override it.
     */
    suspend fun lyrics(song: Song): List<LyricLine> = emptyList()
}
