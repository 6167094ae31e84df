/*
 * Callback that passes one lyric line's timeMs to the seek function.
 */
package com.weltelio.app.ui

import com.weltelio.app.data.model.LyricLine

internal class GlassLyricsPanelLineSeek(
    private val onSeek: (Long) -> Unit,
    private val line: LyricLine,
) : () -> Unit {
    override fun invoke() {
        onSeek(line.timeMs)
    }
}
