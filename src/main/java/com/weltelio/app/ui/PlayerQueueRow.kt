package com.weltelio.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.weltelio.app.data.model.Song
import com.weltelio.app.ui.theme.mutedColor
import com.weltelio.app.ui.theme.titleColor

/**
 * A queue entry: its number, or a playing mark and the song's progress at [currentPosition] when it
 * is the [current] one; [queueSheet] draws it tighter, [showRemove] marks it for removal.
 */
@Composable
fun PlayerQueueRow(
    index: Int,
    song: Song,
    current: Boolean,
    queueSheet: Boolean,
    currentPosition: Long,
    dark: Boolean,
    accent: Color,
    showRemove: Boolean,
    onClick: () -> Unit,
) {
    val muted = mutedColor(dark)
    Row(
        modifier = Modifier.fillMaxWidth().noRippleClick(RoundedCornerShape(14.dp), onClick)
            .padding(horizontal = 18.dp, vertical = if (queueSheet) 6.dp else 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (current) {
            Icon(Icons.Rounded.GraphicEq, contentDescription = "正在播放", tint = accent, modifier = Modifier.width(28.dp))
        } else {
            Text("${index + 1}", modifier = Modifier.width(28.dp), color = muted, textAlign = TextAlign.Center)
        }
        Column(Modifier.weight(1f)) {
            Text(song.title, color = if (current) accent else titleColor(dark), fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(song.artist, color = muted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (current && song.durationMs > 0) {
                LinearProgressIndicator(
                    progress = { (currentPosition.toFloat() / song.durationMs).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp).height(2.dp),
                    color = accent,
                    trackColor = muted.copy(alpha = 0.2f),
                )
            }
        }
        if (showRemove) Icon(Icons.Rounded.Close, contentDescription = "移除", tint = muted)
    }
}
