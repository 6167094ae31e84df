/*
 * Declares a suspending song search paged by keyword, limit and offset.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.Song

interface PagedMusicSearchSource {
    suspend fun searchSongs(keyword: String, limit: Int, offset: Int): List<Song>
}
