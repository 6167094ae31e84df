/*
 * Holds fixed player-screen pieces (icons, labels, titles and end spacers) as composable lambdas
 * stored in vals of a singleton object, so callers pass the same lambda object on every
 * recomposition instead of writing a new one inline. The receiver type of each lambda decides
 * where it fits: RowScope ones match slots such as button content, LazyItemScope ones match lazy
 * list item content, and plain ones fit any composable slot.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * 播放器界面共用的固定可组合内容。
 */
object PlayerScreenParts {

    /**
     * Full-size 34dp control in solid white; the content description string is what accessibility
     * services announce.
     */
    internal val previousIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.SkipPrevious,
            "上一首",
            modifier = Modifier.size(34.dp),
            tint = Color.White,
        )
    }

    internal val nextIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.SkipNext,
            "下一首",
            modifier = Modifier.size(34.dp),
            tint = Color.White,
        )
    }

    /**
     * Same text as refreshLyricsLabel, but with a fixed translucent white, so it reads on dark
     * backgrounds whatever the theme.
     */
    internal val refreshLyricsLabelOnDark: @Composable RowScope.() -> Unit = {
        Text("刷新歌词", color = Color.White.copy(alpha = 0.86f), fontWeight = FontWeight.Bold)
    }

    internal val doneLabel: @Composable RowScope.() -> Unit = {
        Text("完成", color = Color.White)
    }

    internal val playbackModeTitle: @Composable () -> Unit = {
        Text("播放模式", color = Color.White, fontWeight = FontWeight.Black)
    }

    /**
     * No colour is given, so the text takes the content colour of whatever container hosts it.
     */
    internal val startTimerLabel: @Composable RowScope.() -> Unit = {
        Text("开始")
    }

    internal val cancelTimerLabel: @Composable RowScope.() -> Unit = {
        Text("取消定时", color = Color.White.copy(alpha = 0.82f))
    }

    internal val sleepTimerTitle: @Composable () -> Unit = {
        Text("定时停止播放", color = Color.White, fontWeight = FontWeight.Black)
    }

    internal val customMinutesLabel: @Composable () -> Unit = {
        Text("自定义分钟数")
    }

    /**
     * Only displays the 1 to 360 range as text.
     */
    internal val customMinutesRange: @Composable () -> Unit = {
        Text("支持 1 到 360 分钟", color = Color.White.copy(alpha = 0.48f))
    }

    /**
     * Compact 20dp variant of previousIcon, dimmed to 0.82 alpha.
     */
    internal val smallPreviousIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.SkipPrevious,
            "上一首",
            modifier = Modifier.size(20.dp),
            tint = Color.White.copy(alpha = 0.82f),
        )
    }

    internal val smallNextIcon: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.SkipNext,
            "下一首",
            modifier = Modifier.size(20.dp),
            tint = Color.White.copy(alpha = 0.82f),
        )
    }

    /**
     * Blank trailing item that leaves 126dp of scroll room after the last list entry.
     */
    internal val listEndSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(126.dp))
    }

    /**
     * Taller 200dp tail so the lyrics list can scroll past its last line.
     */
    internal val lyricsEndSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(200.dp))
    }

    /**
     * Colour comes from the enclosing MaterialTheme's primary, so it changes with the theme.
     */
    internal val refreshLyricsLabel: @Composable RowScope.() -> Unit = {
        Text(
            "刷新歌词",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Black,
        )
    }
}
