/*
 * Provides shared composables that draw MusicPlaylist collections. CoverImage is the base: a box
 * clipped to a given shape and tinted with the accent, holding either a fallback icon or a cropped
 * remote image. SearchCollectionResultRow puts a 56 dp cover beside a title and an optional
 * subtitle. AccountLibraryRow and ArtistAlbumRow reuse it with fixed shapes and icons, and
 * ArtistAlbumRow adds a bordered card. PlaylistTile is the vertical form with a square cover. Text
 * colours come from titleColor and mutedColor for the given dark flag.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Album
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.ui.theme.LocalWelteLioAppearance
import com.weltelio.app.ui.theme.mutedColor
import com.weltelio.app.ui.theme.titleColor

/** The cover at [url], or [fallbackIcon] on a tinted ground when there is none. */
@Composable
fun CoverImage(url: String, shape: Shape, fallbackIcon: ImageVector, modifier: Modifier = Modifier) {
    val appearance = LocalWelteLioAppearance.current
    // Clipping comes before the background, so the 16 % accent tint follows the shape and shows
    // behind the icon or through transparent parts of the image.
    Box(modifier.clip(shape).background(appearance.accent.copy(alpha = 0.16f)), contentAlignment = Alignment.Center) {
        // A whitespace-only URL counts as blank, so it shows the icon and starts no image load.
        if (url.isBlank()) {
            Icon(fallbackIcon, contentDescription = null, tint = appearance.accent)
        } else {
            // Crop fills the whole box and keeps the image's proportions, cutting off whatever
            // overflows.
            AsyncImage(url, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
}

/** A playlist, album or artist found by search. */
@Composable
fun SearchCollectionResultRow(
    collection: MusicPlaylist,
    dark: Boolean,
    subtitle: String,
    shape: Shape,
    fallbackIcon: ImageVector,
    onClick: () -> Unit,
) {
    // The click modifier comes before the padding, so the padded area also responds to taps.
    Row(
        modifier = Modifier.fillMaxWidth().noRippleClick(RoundedCornerShape(16.dp), onClick).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        CoverImage(collection.cover, shape, fallbackIcon, Modifier.size(56.dp))
        // weight(1f) gives the text column the width left after the cover, so long titles end in
        // an ellipsis instead of overflowing.
        Column(Modifier.weight(1f)) {
            Text(collection.title, color = titleColor(dark), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A blank subtitle drops the second line, leaving the title alone and centred against
            // the 56 dp cover.
            if (subtitle.isNotBlank()) {
                Text(subtitle, color = mutedColor(dark), style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * Any blank subtitle, such as one of only spaces, becomes 歌手.
 */
fun searchArtistSubtitle(artist: MusicPlaylist): String = artist.subtitle.ifBlank { "歌手" }

/** A playlist on the home page: its cover, title and subtitle. */
@Composable
fun PlaylistTile(playlist: MusicPlaylist, onClick: () -> Unit) {
    val dark = LocalWelteLioAppearance.current.dark
    // The column is 140 dp wide, and the cover's aspectRatio(1f) makes it a 140 × 140 dp square.
    Column(Modifier.width(140.dp).noRippleClick(RectangleShape, onClick), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        CoverImage(playlist.cover, RoundedCornerShape(16.dp), Icons.Rounded.LibraryMusic, Modifier.fillMaxWidth().aspectRatio(1f))
        // Titles get up to two lines, subtitles one, each ending in an ellipsis.
        Text(playlist.title, color = titleColor(dark), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        if (playlist.subtitle.isNotBlank()) {
            Text(playlist.subtitle, color = mutedColor(dark), style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** One of the account's playlists. */
@Composable
fun AccountLibraryRow(playlist: MusicPlaylist, subtitle: String, dark: Boolean, open: () -> Unit) =
    SearchCollectionResultRow(playlist, dark, subtitle, RoundedCornerShape(14.dp), Icons.Rounded.LibraryMusic, open)

/** An artist's album on a bordered card. */
@Composable
fun ArtistAlbumRow(album: MusicPlaylist, dark: Boolean, cardColor: Color, borderColor: Color, onClick: () -> Unit) {
    // The padding sits outside the Surface, giving an 18 dp margin around the border rather than
    // inside it.
    Surface(
        modifier = Modifier.padding(horizontal = 18.dp),
        shape = RoundedCornerShape(20.dp),
        color = cardColor,
        border = BorderStroke(1.dp, borderColor),
    ) {
        // The album's own subtitle is passed straight through, so a blank one shows only the
        // title.
        SearchCollectionResultRow(album, dark, album.subtitle, RoundedCornerShape(12.dp), Icons.Rounded.Album, onClick)
    }
}

/** [ArtistAlbumRow] for the decompiled list items, which pass ARGB colours and their composer. */
fun ArtistAlbumRow(album: MusicPlaylist, dark: Boolean, cardColor: Long, borderColor: Long, onClick: () -> Unit, composer: Composer, changed: Int) {
    // Color(Long) turns the numbers back into colours for the Color overload.
    val content: @Composable () -> Unit = { ArtistAlbumRow(album, dark, Color(cardColor), Color(borderColor), onClick) }
    // Wraps the Color overload in a composable lambda and runs it with the caller's composer and
    // changed value, so this plain function emits its UI into the caller's composition.
    composableLambdaInstance(-1_187_452_114, true, content).invoke(composer, changed)
}
