/*
 * Draws one playlist row of a lazy list. It reads the item at the index as a MusicPlaylist, works
 * out a subtitle, and shows it through SearchCollectionResultRow with a circle shape and a
 * music-library fallback icon. A click opens the playlist through openPlaylistFromSearch.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.weltelio.app.data.model.MusicPlaylist

internal class PlaylistItemContent(
    private val items: List<Any?>,
    private val dark: Boolean,
    private val openPlaylistFromSearch: (MusicPlaylist) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val playlist = items[index] as MusicPlaylist
        // A blank subtitle falls back to the song count, so a playlist with 12 songs shows "12
        // 单曲".
        val subtitle = playlist.subtitle.ifBlank { "${playlist.songs.size} 单曲" }
        val openPlaylist = remember(openPlaylistFromSearch, playlist) {
            OpenPlaylistAction(openPlaylistFromSearch, playlist)
        }
        SearchCollectionResultRow(
            collection = playlist,
            dark = dark,
            subtitle = subtitle,
            shape = CircleShape,
            fallbackIcon = Icons.Rounded.LibraryMusic,
            onClick = openPlaylist
        )
    }
}
