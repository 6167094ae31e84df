package com.weltelio.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import kotlin.math.floor

/**
 * A lyric line. The active line fills as it is sung: the last [maxCharsPerLine] characters before
 * [progress] glow in [accent], those before them fade to [glowColor], and the rest stay
 * [activeColor]; other lines are drawn in [fadedColor].
 */
@Composable
fun AppleMusicLyricLineText(
    text: String,
    isActive: Boolean,
    progress: Float,
    accent: Color,
    activeColor: Color = Color.White,
    fadedColor: Color = Color.White.copy(alpha = 0.5f),
    glowColor: Color = Color.White.copy(alpha = 0.62f),
    activeStyle: TextStyle = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Black),
    fadedStyle: TextStyle = activeStyle,
    textAlign: TextAlign = TextAlign.Start,
    maxCharsPerLine: Int = 6,
    maxLines: Int = 3,
    modifier: Modifier = Modifier,
) {
    val filled = progress * text.length
    val line = if (!isActive || progress <= 0f) AnnotatedString(text) else buildAnnotatedString {
        text.forEachIndexed { index, char ->
            val behind = (filled - index) / maxCharsPerLine.coerceAtLeast(1)
            val color = if (index >= filled) activeColor else lerp(accent, glowColor, behind.coerceIn(0f, 1f))
            withStyle(SpanStyle(color = color)) { append(char) }
        }
    }
    Text(
        line,
        modifier = modifier,
        color = if (isActive) activeColor else fadedColor,
        style = if (isActive) activeStyle.copy(shadow = Shadow(accent.copy(alpha = 0.35f), blurRadius = 16f)) else fadedStyle,
        textAlign = textAlign,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
    )
}

/** A lyric line without fill, for the plain lyric style. */
@Composable
fun PlainLyricLineText(text: String, active: Boolean, textAlign: TextAlign, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier,
        color = Color.White.copy(alpha = if (active) 0.96f else 0.5f),
        style = MaterialTheme.typography.headlineSmall,
        fontWeight = FontWeight.Bold,
        textAlign = textAlign,
    )
}

/** Says the song has no lyrics and offers to load them again. */
@Composable
fun NoLyricsRefreshInline(dark: Boolean = true, enabled: Boolean = true, onRefresh: () -> Unit, modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("暂无歌词", color = if (dark) Color.White.copy(alpha = 0.62f) else Color.Black.copy(alpha = 0.5f), style = MaterialTheme.typography.titleMedium)
        TextButton(
            onClick = onRefresh,
            enabled = enabled,
            content = if (dark) PlayerScreenParts.refreshLyricsLabelOnDark else PlayerScreenParts.refreshLyricsLabel,
        )
    }
}

/** [progress] rounded down to whole characters of [text], so a word-by-word fill moves a character at a time. */
fun steppedLyricProgress(text: String, progress: Float): Float =
    if (text.isEmpty()) progress else floor(progress * text.length) / text.length
