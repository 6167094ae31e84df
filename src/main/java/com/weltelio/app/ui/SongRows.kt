package com.weltelio.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.weltelio.app.data.model.Song
import com.weltelio.app.ui.theme.LocalWelteLioAppearance
import com.weltelio.app.ui.theme.mutedColor
import com.weltelio.app.ui.theme.titleColor

/** A song in a list: play on tap, like (none for local songs, a spinner while it changes) and more actions. */
@Composable
fun SongRow(
    song: Song,
    liked: Boolean,
    likeBusy: Boolean,
    onPlay: () -> Unit,
    onLike: (() -> Unit)?,
    onMore: () -> Unit,
) = SongLine(null, song, LocalWelteLioAppearance.current.dark, liked, likeBusy, onPlay, onLike, onMore)

/** A search hit with its one-based rank. */
@Composable
fun SearchSongResultRow(
    rank: Int,
    song: Song,
    dark: Boolean,
    liked: Boolean,
    likeBusy: Boolean,
    onClick: () -> Unit,
    onToggleLike: (() -> Unit)?,
    onOpenActions: () -> Unit,
) = SongLine(rank, song, dark, liked, likeBusy, onClick, onToggleLike, onOpenActions)

/** A numbered song of an artist on a bordered card. */
@Composable
fun ArtistSongSurface(
    number: Int,
    song: Song,
    dark: Boolean,
    cardColor: Color,
    borderColor: Color,
    liked: Boolean,
    likeLoading: Boolean,
    onClick: () -> Unit,
    onLike: (() -> Unit)?,
    onAction: () -> Unit,
) {
    // The outer padding keeps the card off the screen edges. The row inside keeps its own padding,
    // so its content sits 12dp in from the card border.
    Surface(
        modifier = Modifier.padding(horizontal = 18.dp),
        shape = RoundedCornerShape(20.dp),
        color = cardColor,
        border = BorderStroke(1.dp, borderColor),
    ) {
        // The card only adds colour, shape and border. The row layout and click handling are the
        // same as in a plain list.
        SongLine(number, song, dark, liked, likeLoading, onClick, onLike, onAction)
    }
}

/** [ArtistSongSurface] for the decompiled list items, which pass ARGB colours and their composer. */
fun ArtistSongSurface(
    number: Int,
    song: Song,
    dark: Boolean,
    cardColor: Long,
    borderColor: Long,
    liked: Boolean,
    likeLoading: Boolean,
    onClick: () -> Unit,
    onLike: (() -> Unit)?,
    onAction: () -> Unit,
    composer: Composer,
    changed: Int,
) {
    // Wraps the composable overload so it can run under the composer the caller passes in.
    // Color(Long) reads each value as 0xAARRGGBB.
    val content: @Composable () -> Unit = {
        ArtistSongSurface(number, song, dark, Color(cardColor), Color(borderColor), liked, likeLoading, onClick, onLike, onAction)
    }
    // The key must stay the same on every call so the composer finds the same group again when it
    // recomposes.
    composableLambdaInstance(-1_187_452_113, true, content).invoke(composer, changed)
}

/**
 * The shared layout of every song row. A null rank leaves out the number column.
 */
@Composable
private fun SongLine(
    rank: Int?,
    song: Song,
    dark: Boolean,
    liked: Boolean,
    likeBusy: Boolean,
    onClick: () -> Unit,
    onLike: (() -> Unit)?,
    onMore: () -> Unit,
) {
    val muted = mutedColor(dark)
    Row(
        modifier = Modifier.fillMaxWidth().noRippleClick(RoundedCornerShape(16.dp), onClick).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (rank != null) {
            // A fixed width keeps covers and titles lined up whether the rank has one digit or
            // two.
            Text("$rank", modifier = Modifier.width(28.dp), color = muted, textAlign = TextAlign.Center, fontWeight = FontWeight.Bold)
        }
        CoverImage(song.cover, RoundedCornerShape(10.dp), Icons.Rounded.MusicNote, Modifier.size(48.dp))
        // weight(1f) gives the text only the space the cover and buttons leave. Long titles then
        // end in an ellipsis instead of pushing the buttons out.
        Column(Modifier.weight(1f)) {
            Text(song.title, color = titleColor(dark), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Blank parts are dropped so no separator is left hanging. Artist "A" with album ""
            // shows "A". If both are blank, the line is empty.
            Text(listOf(song.artist, song.album).filter { it.isNotBlank() }.joinToString(" · "), color = muted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // A null callback removes the like button entirely. This is different from a disabled
        // button.
        if (onLike != null) {
            // The button is disabled while busy, so another tap can't start a second toggle before
            // the first one ends.
            IconButton(onClick = onLike, enabled = !likeBusy) {
                if (likeBusy) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Icon(
                        if (liked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
                        contentDescription = if (liked) "取消喜欢" else "喜欢",
                        tint = if (liked) Color(0xFFE5484D) else muted,
                    )
                }
            }
        }
        IconButton(onClick = onMore) {
            Icon(Icons.Rounded.MoreVert, contentDescription = "更多操作", tint = muted)
        }
    }
}
