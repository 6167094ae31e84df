/*
 * Renders one row of a lazy lyrics list, styled by how far its index sits from the active line.
 * ImmersiveLyricItem is a composable function object called with the item scope and an index. It
 * reads the row's line from items but looks up neighbouring text and timing in lyricItems. Text
 * heuristics and the distance choose target alpha, scale, offset, glow and padding, each eased by
 * its own spring. These drive a Column that holds either a refresh prompt or
 * AppleMusicLyricLineText, with the active line's playback progress taken from the gap to the next
 * line's start time.
 */
package com.weltelio.app.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.weltelio.app.data.model.LyricLine
import kotlin.math.abs

/**
 * Holds all list state and styling, so one instance can serve every index of the list; the scope
 * argument is never used.
 */
internal class ImmersiveLyricItem(
    private val items: List<LyricLine>,
    private val activeIndex: Int,
    private val lyricItems: List<LyricLine>,
    private val center: Boolean,
    private val playbackPositionMs: Long,
    private val activeScale: Float,
    private val inactiveScale: Float,
    private val noLyricsAvailable: Boolean,
    private val dark: Boolean,
    private val onRefreshLyrics: () -> Unit,
    private val activeTextColor: Color,
    private val inactiveTextColor: Color,
    private val activeTextStyle: TextStyle,
    private val inactiveTextStyle: TextStyle,
    private val glowColor: Color
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
            val line = items[index]
            // Distance from the active line, the same above or below it; it selects the alpha,
            // scale, glow and padding tiers.
            val distance = abs(index - activeIndex)
            // A list of exactly one line is always shown as active, whatever activeIndex holds.
            val isActive = index == activeIndex || lyricItems.size == 1
            val nextText = lyricItems.getOrNull(index + 1)?.text?.trim().orEmpty()
            val trimmedText = line.text.trim()
            val previousText = lyricItems.getOrNull(index - 1)?.text?.trim().orEmpty()
            // Counts the non-blank pieces left after splitting on common phrase separators, so "a,
            // b, c" gives 3; three or more mark the line as dense.
            val segmentCount = trimmedText.split(" / ", " · ", "，", ",", "。", "！", "？", ":", "：", "…").map { it.trim() }.count { it.isNotBlank() }
            val softBreak = listOf("，", ",", "、", "：", ":", "…").any { trimmedText.endsWith(it) }
            // The next line counts as a continuation when it starts with a lowercase letter or any
            // character above code 255.
            val continuation = nextText.isNotBlank() && nextText.first().let { it.isLowerCase() || it.code > 255 }
            // Centered layouts treat a line as long from 18 characters, start-aligned layouts from
            // 22.
            val longText = trimmedText.length >= if (center) 18 else 22
            val containsCjk = trimmedText.any { it.code > 255 }
            // A neighbour of at least 10 characters also switches on the dynamic styling.
            val localContext = previousText.length >= 10 || nextText.length >= 10
            val denseSegments = segmentCount >= 3
            // Long, wide-character or mid-phrase lines get extra room and emphasis.
            val cjkContinuation = longText || containsCjk || (softBreak && continuation)
            val dynamicActive = cjkContinuation || localContext || denseSegments
            // Without a next line, the current line is assumed to last 4 seconds.
            val nextTimeMs = lyricItems.getOrNull(index + 1)?.timeMs ?: (line.timeMs + 4_000L)
            // Share of the active line already played. The guard avoids dividing by zero or by a
            // negative span when timestamps are equal or out of order. For example, start 10000,
            // next 14000 and position 11000 give 0.25, clamped to 0..1. Inactive lines get 0.
            val contextualProgress = if (isActive && nextTimeMs > line.timeMs) {
                ((playbackPositionMs - line.timeMs).toFloat() / (nextTimeMs - line.timeMs)).coerceIn(0f, 1f)
            } else {
                0f
            }
            // Opacity falls in steps from 1 on the active line to 0.14 from four lines away.
            val targetAlpha = when {
                isActive -> 1f
                distance == 1 -> 0.72f
                distance == 2 -> 0.42f
                distance == 3 -> 0.24f
                else -> 0.14f
            }
            // Near neighbours grow toward the active size but are capped: with inactiveScale 0.96,
            // a dynamic neighbour gets 1.02 (1.03 capped) and a plain one gets 1.0. Lines three or
            // more away shrink to 0.02 below inactiveScale.
            val targetScale = when {
                isActive && dynamicActive -> activeScale + 0.015f
                isActive -> activeScale
                distance == 1 && dynamicActive -> (inactiveScale + 0.07f).coerceAtMost(1.02f)
                distance == 1 -> (inactiveScale + 0.05f).coerceAtMost(1f)
                distance == 2 -> (inactiveScale + 0.02f).coerceAtMost(1f)
                else -> inactiveScale - 0.02f
            }
            // Lines above the active one get negative offsets and lines below get positive ones,
            // growing from 7 for the first neighbour to 14 further out.
            val targetOffset = when {
                isActive -> 0f
                distance == 1 -> if (index < activeIndex) -7f else 7f
                index < activeIndex -> -14f
                else -> 14f
            }
            // Glow strength reaches zero from three lines away, which later makes the background
            // transparent.
            val targetGlow = when {
                isActive && dynamicActive -> 0.24f
                isActive -> 0.2f
                distance == 1 -> 0.1f
                distance == 2 -> 0.03f
                else -> 0f
            }
            // Vertical padding in dp, widest for a dynamic active line.
            val targetPadding = when {
                isActive && dynamicActive -> 24f
                isActive && cjkContinuation -> 22f
                isActive -> 20f
                distance == 1 && dynamicActive -> 14f
                distance == 1 -> 13f
                else -> 10f
            }
            // Alpha, scale and offset stay as State objects and are passed to
            // ImmersiveLyricsLineGraphicsLayer, while glow and padding are read as plain values by
            // delegation. Each property has its own spring, so they settle at slightly different
            // rates when the active index moves.
            val animatedAlpha = animateFloatAsState(
                targetValue = targetAlpha,
                animationSpec = spring(
                    dampingRatio = 0.82f,
                    stiffness = 260f
                ),
                label = "lyric-alpha"
            )
            val animatedScale = animateFloatAsState(
                targetValue = targetScale,
                animationSpec = spring(
                    dampingRatio = 0.74f,
                    stiffness = 260f
                ),
                label = "lyric-scale"
            )
            val animatedOffset = animateFloatAsState(
                targetValue = targetOffset,
                animationSpec = spring(
                    dampingRatio = 0.8f,
                    stiffness = 240f
                ),
                label = "lyric-translation"
            )
            val animatedGlow by animateFloatAsState(
                targetValue = targetGlow,
                animationSpec = spring(
                    dampingRatio = 0.82f,
                    stiffness = 220f
                ),
                label = "lyric-glow"
            )
            val animatedPadding by animateDpAsState(
                targetValue = targetPadding.dp,
                animationSpec = spring(
                    dampingRatio = 0.82f,
                    stiffness = 220f
                ),
                label = "lyric-padding"
            )

            // animateContentSize eases size changes, such as when maxLines or the character limit
            // switches with the active state.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = animatedPadding)
                    .graphicsLayer(ImmersiveLyricsLineGraphicsLayer(animatedAlpha, animatedScale, animatedOffset))
                    .animateContentSize(
                        animationSpec = spring(
                            dampingRatio = 0.82f,
                            stiffness = 260f
                        )
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = if (center) Alignment.CenterHorizontally else Alignment.Start
            ) {
                // With no lyrics, only the first row becomes the refresh prompt; every other row
                // still renders its text.
                if (noLyricsAvailable && index == 0) {
                    NoLyricsRefreshInline(
                        dark = dark,
                        onRefresh = onRefreshLyrics,
                        modifier = Modifier.fillMaxWidth()
                    )
                } else {
                    val accent = MaterialTheme.colorScheme.primary
                    // A dimmed copy of the active colour goes to the text as its glowColor. It is
                    // separate from the glowColor field, which tints the background below.
                    val passedColor = activeTextColor.copy(alpha = if (dark) 0.38f else 0.30f)
                    // Inactive lines get the tightest limit of 2; active lines get 9 when dynamic
                    // and 6 otherwise.
                    val maxCharsPerLine = when {
                        isActive && dynamicActive -> 9
                        isActive && cjkContinuation -> 8
                        !isActive -> 2
                        else -> 6
                    }
                    // Lines flagged as long, wide-character or mid-phrase may wrap to three lines
                    // instead of two.
                    val maxLines = if (cjkContinuation) 3 else 2
                    val glowAlpha = animatedGlow
                    // The background tint scales the glow by 0.72 in dark mode and 0.38 in light
                    // mode, so an active dynamic line at 0.24 becomes 0.1728 alpha on dark.
                    val glowBackground = if (glowAlpha <= 0f) {
                        Color.Transparent
                    } else {
                        glowColor.copy(alpha = glowAlpha * if (dark) 0.72f else 0.38f)
                    }
                    // Active lines get more inner vertical padding (10 dp against 6 dp) inside the
                    // rounded glow background.
                    AppleMusicLyricLineText(
                        text = trimmedText,
                        isActive = isActive,
                        progress = contextualProgress,
                        accent = accent,
                        activeColor = activeTextColor,
                        fadedColor = inactiveTextColor,
                        glowColor = passedColor,
                        activeStyle = activeTextStyle,
                        fadedStyle = inactiveTextStyle,
                        textAlign = if (center) TextAlign.Center else TextAlign.Start,
                        maxCharsPerLine = maxCharsPerLine,
                        maxLines = maxLines,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                color = glowBackground,
                                shape = RoundedCornerShape(28.dp)
                            )
                            .padding(
                                horizontal = 10.dp,
                                vertical = if (isActive) 10.dp else 6.dp
                            )
                    )
                }
            }
    }
}
