/*
 * Renders one row of a scrolling lyrics list: an instance holds the line data and playback
 * settings, and each invoke draws the row at one index. Each call works out how far playback has
 * moved through that line. With word timings the measure is per word; without them it is eased
 * over the gap to the next line's start. Opacity and scale targets come from the row's distance to
 * the active index and are animated with springs. The main text is drawn in plain or
 * progress-tinted style, followed by translation and romanization on the active row and its direct
 * neighbours. Clicking a row seeks to that line's start, and because interpolatedMs is read during
 * composition, its changes recompose the row.
 */
package com.weltelio.app.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weltelio.app.data.model.LyricLine
import kotlin.math.max

/**
 * items is indexed by the row index, while lyricItems supplies the next line's start time and,
 * when it holds exactly one entry, makes every row count as active.
 */
class GlassLyricItem(
    private val items: List<LyricLine>,
    private val activeIndex: Int,
    private val lyricItems: List<LyricLine>,
    private val wordByWord: Boolean,
    private val onSeek: (Long) -> Unit,
    private val interpolatedMs: MutableState<Long>,
    private val noLyricsAvailable: Boolean,
    private val onRefreshLyrics: () -> Unit,
    private val plain: Boolean,
    private val accent: Color
) {

    @androidx.compose.runtime.Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // An index outside items throws, so the caller must size the list from items.
        val line = items[index]

        val isActive = index == activeIndex || lyricItems.size == 1
        // distance drives fading, shrinking and whether translation and romanization are shown;
        // for example activeIndex 5 and index 3 give 2.
        val distance = kotlin.math.abs(index - activeIndex)
        // With no following entry in lyricItems the line is given 3800 ms, so a line starting at
        // 60000 ms gets nextTime 63800.
        val nextTime = lyricItems.getOrNull(index + 1)
            ?.timeMs
            ?: (line.timeMs + 3800L)

        // progress always ends in 0..1 and is nonzero only on an active row.
        val progress = when {
            isActive && !line.words.isNullOrEmpty() -> {
                // Karaoke: weighted progress by word
                val elapsed = interpolatedMs.value - line.timeMs
                // At or before the line's own start time the karaoke branch yields 0.
                if (elapsed > 0L) {
                    // Words are walked in order with offsets relative to the line start: fully
                    // sung words add all their characters, the word in progress adds a fraction
                    // and stops the walk, and the first unreached word also stops it.
                    var matchedChars = 0
                    var partialFactor = 0f
                    val words = line.words
                    // The character count is divided by the whole line text length, spaces
                    // included, plus half of partialFactor as extra characters; with the example
                    // below on "hello world" (11 chars) this gives (2 + 0.25) / 11 ≈ 0.20.
                    for (word in words) {
                        val end = word.offsetMs + word.durationMs
                        if (elapsed >= end) {
                            matchedChars += word.text.length
                        } else if (elapsed > word.offsetMs) {
                            // max keeps a zero durationMs from dividing by zero.
                            val wordProgress = ((elapsed - word.offsetMs).toFloat() / max(word.durationMs, 1))
                                .coerceIn(0f, 1f)
                            partialFactor = wordProgress
                            // Example: "hello" at offset 1000 for 500 ms with elapsed 1250 gives
                            // wordProgress 0.5 and adds 2 characters, since 2.5 is truncated.
                            matchedChars += (word.text.length * wordProgress).toInt()
                            break
                        } else {
                            break
                        }
                    }
                    ((matchedChars + (partialFactor * 0.5f)) / max(line.text.length, 1))
                        .coerceIn(0f, 1f)
                } else {
                    0f
                }
            }
            // Only taken when the next start is later than this one, so the divisor below is
            // always positive.
            isActive && nextTime > line.timeMs -> {
                // Line progress: decelerates towards the end
                val linear = ((interpolatedMs.value - line.timeMs).toFloat() / (nextTime - line.timeMs))
                    .coerceIn(0f, 1f)
                // Ease-out curve: linear 0.5 becomes 0.75 and linear 0.9 becomes 0.99.
                1f - (1f - linear) * (1f - linear)
            }
            else -> 0f
        }

        // Opacity falls with distance and stays at 0.08 for rows four or more away.
        val targetAlpha = when {
            isActive -> 1f
            distance == 1 -> 0.46f
            distance == 2 -> 0.28f
            distance == 3 -> 0.16f
            else -> 0.08f
        }
        // The spring carries the value smoothly toward each new target as activeIndex moves
        // between recompositions.
        val alpha = animateFloatAsState(
            targetValue = targetAlpha,
            animationSpec = spring(dampingRatio = 0.82f, stiffness = 260f),
            label = "apple-lyric-alpha"
        )
        // Example: distance 2 gives 0.94 − 0.05 = 0.89; any distance of 4 or more gives 0.84.
        val scale = animateFloatAsState(
            targetValue = if (isActive) 1f else 0.94f - (distance.coerceAtMost(4) * 0.025f),
            animationSpec = spring(dampingRatio = 0.76f, stiffness = 260f),
            label = "apple-lyric-scale"
        )

        // steppedLyricProgress gets the raw progress and the text, and its result replaces
        // progress for every highlighted text in this row.
        val displayProgress = if (wordByWord) {
            steppedLyricProgress(
                text = line.text,
                progress = progress
            )
        } else {
            progress
        }
        
        // Keyed on the line start and index so a row showing a different line gets a fresh
        // interaction source.
        val interactionSource = remember(line.timeMs, index) { MutableInteractionSource() }
        
        // The layer applies the animated alpha and scale; clicks use no indication, so tapping
        // shows no ripple but still seeks.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = if (isActive) 20.dp else 12.dp)
                .graphicsLayer(GlassLyricsPanelLineGraphicsLayer(alpha, scale))
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = { onSeek(line.timeMs) }
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When no lyrics are available, row 0 shows the refresh control instead of lyric text.
            if (noLyricsAvailable && index == 0) {
                NoLyricsRefreshInline(
                    enabled = true,
                    onRefresh = onRefreshLyrics,
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                // Main lyric
                val mainText = line.text.trim().ifBlank { " " }
                // mainText is trimmed, and blank text becomes a single space so that a text
                // element is still drawn.
                if (plain) {
                    PlainLyricLineText(
                        text = mainText,
                        active = isActive,
                        textAlign = TextAlign.Start,
                        modifier = Modifier.fillMaxWidth()
                    )
                } else {
                    // Only this styled path uses the progress and accent; the plain path gets just
                    // the active flag.
                    AppleMusicLyricLineText(
                        text = mainText,
                        isActive = isActive,
                        progress = displayProgress,
                        accent = accent
                    )
                }
            }

            // Translation and romanization: shown only on the active line and the lines right
            // next to it (one above or below).
            if (distance <= 1) {
                // Blank translations count as absent, so no spacer is added for them.
                val translation = line.translation?.takeIf { it.isNotBlank() }
                if (translation != null) {
                    // Gaps are slightly wider on the active row than on its neighbours.
                    Spacer(Modifier.height(if (isActive) 8.dp else 5.dp))
                    if (plain) {
                        Text(
                            text = translation,
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 20.sp),
                            fontWeight = FontWeight.Medium,
                            color = Color.White.copy(alpha = if (isActive) 0.62f else 0.34f),
                            maxLines = if (isActive) 3 else 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    } else if (isActive) {
                        // The active translation reuses the main line's displayProgress, so its
                        // highlight advances in step with the lyric.
                        AppleMusicLyricLineText(
                            text = translation,
                            isActive = true,
                            progress = displayProgress,
                            accent = accent,
                            activeColor = Color.White.copy(alpha = 0.76f),
                            glowColor = Color.White.copy(alpha = 0.30f),
                            activeStyle = MaterialTheme.typography.titleMedium.copy(
                                fontSize = 18.sp,
                                lineHeight = 24.sp
                            ),
                            maxLines = 3,
                            modifier = Modifier.fillMaxWidth()
                        )
                    } else {
                        // Non-plain neighbour rows show translation as fixed dim text with no
                        // progress.
                        Text(
                            text = translation,
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 20.sp),
                            fontWeight = FontWeight.Medium,
                            color = Color.White.copy(alpha = 0.34f),
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }

                // Romanization follows the same blank-check, spacer and style split as the
                // translation above it.
                val romanization = line.romanization?.takeIf { it.isNotBlank() }
                if (romanization != null) {
                    Spacer(Modifier.height(if (isActive) 4.dp else 3.dp))
                    if (plain) {
                        Text(
                            text = romanization,
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontSize = if (isActive) 14.sp else 12.sp,
                                lineHeight = if (isActive) 19.sp else 17.sp
                            ),
                            fontWeight = FontWeight.Medium,
                            color = Color.White.copy(alpha = if (isActive) 0.48f else 0.26f),
                            maxLines = if (isActive) 2 else 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    } else if (isActive) {
                        // Like the translation, the active romanization shares displayProgress but
                        // uses a smaller, fainter style.
                        AppleMusicLyricLineText(
                            text = romanization,
                            isActive = true,
                            progress = displayProgress,
                            accent = accent,
                            activeColor = Color.White.copy(alpha = 0.58f),
                            glowColor = Color.White.copy(alpha = 0.22f),
                            activeStyle = MaterialTheme.typography.bodyMedium.copy(
                                fontSize = 14.sp,
                                lineHeight = 19.sp
                            ),
                            maxLines = 2,
                            modifier = Modifier.fillMaxWidth()
                        )
                    } else {
                        // Neighbour rows keep romanization to a single dim line.
                        Text(
                            text = romanization,
                            modifier = Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontSize = 12.sp,
                                lineHeight = 17.sp
                            ),
                            fontWeight = FontWeight.Medium,
                            color = Color.White.copy(alpha = 0.26f),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }
}
