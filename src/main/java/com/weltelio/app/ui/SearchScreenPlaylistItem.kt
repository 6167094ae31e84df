/*
 * Draws one playlist search result as a row with 14 dp rounded corners and an album icon, and
 * opens that playlist on tap.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Album
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.weltelio.app.data.model.MusicPlaylist

@Composable
fun LazyItemScope.SearchScreenPlaylistItem(
    playlistResults: List<MusicPlaylist>,
    dark: Boolean,
    onOpen: (MusicPlaylist) -> Unit,
    index: Int,
) {
    val item = playlistResults[index]
    // Unlike the artist row, which derives its subtitle through searchArtistSubtitle, this row
    // shows the playlist's own subtitle unchanged.
    SearchCollectionResultRow(
        item,
        dark,
        item.subtitle,
        RoundedCornerShape(14.dp),
        Icons.Rounded.Album,
        { onOpen(item) },
    )
}
