package com.weltelio.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.QueueMusic
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.weltelio.app.playback.PlaybackState
import com.weltelio.app.ui.theme.LocalWelteLioAppearance
import com.weltelio.app.ui.theme.detailCardColors
import com.weltelio.app.ui.theme.mutedColor
import com.weltelio.app.ui.theme.titleColor

/** The glass or solid ground of the bottom bars. */
private fun barColor(dark: Boolean, blurEnabled: Boolean) =
    if (dark) Color(0xFF1D2220).copy(alpha = if (blurEnabled) 0.86f else 1f) else Color.White.copy(alpha = if (blurEnabled) 0.9f else 1f)

/**
 * The current song above the bottom bar: a tap opens the player, and it plays or pauses, skips to
 * the next song and opens the queue; [compact] draws it lower.
 */
@Composable
fun MiniPlayer(
    playback: PlaybackState,
    onOpen: () -> Unit,
    onOpenQueue: () -> Unit,
    onToggle: () -> Unit,
    onNext: () -> Unit,
    dark: Boolean,
    blurEnabled: Boolean,
    compact: Boolean,
    onSizeChanged: (IntSize) -> Unit,
) {
    val song = playback.currentSong ?: return
    val shape = RoundedCornerShape(20.dp)
    Surface(
        modifier = Modifier.fillMaxWidth().onSizeChanged(onSizeChanged).noRippleClick(shape, onOpen),
        shape = shape,
        color = barColor(dark, blurEnabled),
        border = BorderStroke(1.dp, detailCardColors(dark).second),
    ) {
        Column {
            Row(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = if (compact) 4.dp else 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                CoverImage(song.cover, RoundedCornerShape(12.dp), Icons.Rounded.MusicNote, Modifier.size(if (compact) 36.dp else 44.dp))
                Column(Modifier.weight(1f)) {
                    Text(song.title, color = titleColor(dark), fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(song.artist, color = mutedColor(dark), style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                IconButton(onClick = onToggle) {
                    Icon(
                        if (playback.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                        contentDescription = if (playback.isPlaying) "暂停" else "播放",
                        tint = titleColor(dark),
                    )
                }
                IconButton(onClick = onNext) {
                    Icon(Icons.Rounded.SkipNext, contentDescription = "下一首", tint = titleColor(dark))
                }
                IconButton(onClick = onOpenQueue) {
                    Icon(Icons.AutoMirrored.Rounded.QueueMusic, contentDescription = "播放队列", tint = titleColor(dark))
                }
            }
            if (playback.durationMs > 0) {
                LinearProgressIndicator(
                    progress = { (playback.positionMs.toFloat() / playback.durationMs).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth().height(2.dp),
                    color = LocalWelteLioAppearance.current.accent,
                    trackColor = Color.Transparent,
                )
            }
        }
    }
}

/** Why the last song could not be played. */
@Composable
fun PlaybackErrorBar(message: String, dark: Boolean, blurEnabled: Boolean) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = barColor(dark, blurEnabled)) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Rounded.ErrorOutline, contentDescription = null, tint = Color(0xFFE5484D))
            Text(message, color = titleColor(dark), style = MaterialTheme.typography.bodyMedium)
        }
    }
}
