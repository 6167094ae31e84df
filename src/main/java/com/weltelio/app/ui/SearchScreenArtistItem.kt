/*
 * Draws one artist search result as a row with a circular shape and an account icon, and opens
 * that entry on tap.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.runtime.Composable
import com.weltelio.app.data.model.MusicPlaylist

@Composable
fun LazyItemScope.SearchScreenArtistItem(
    artistResults: List<MusicPlaylist>,
    dark: Boolean,
    onOpen: (MusicPlaylist) -> Unit,
    index: Int,
) {
    // The index must lie within artistResults, or this lookup throws.
    val item = artistResults[index]
    SearchCollectionResultRow(
        item,
        dark,
        searchArtistSubtitle(item),
        CircleShape,
        Icons.Rounded.AccountCircle,
        { onOpen(item) },
    )
}
