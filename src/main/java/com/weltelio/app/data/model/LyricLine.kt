package com.weltelio.app.data.model

/**
 * A lyric line starting at timeMs; words, when present, time each part from the line's start.
 */
data class LyricLine(
    val timeMs: Long,
    val text: String,
    val translation: String? = null,
    val romanization: String? = null,
    val words: List<LyricWord>? = null,
)

/**
 * One timed part of a LyricLine; it starts in the song at the line's timeMs plus offsetMs.
 */
data class LyricWord(
    val text: String,
    val offsetMs: Long,
    val durationMs: Int,
)
