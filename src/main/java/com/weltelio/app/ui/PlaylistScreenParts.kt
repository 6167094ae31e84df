/*
 * Supplies fixed composable slot contents with Chinese labels for a play-all button and for a
 * dialog confirming removal of a playlist from the account's favorites.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The RowScope receiver fits a button's content slot; the icon has no content description because
 * the text beside it names the action.
 */
internal val playAllButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.PlayArrow, contentDescription = null)
    Spacer(Modifier.width(6.dp))
    Text("播放全部")
}

internal val unfavoriteTitle: @Composable () -> Unit = {
    Text("取消收藏歌单？")
}

internal val unfavoriteMessage: @Composable () -> Unit = {
    Text("取消后，这个歌单会从账号收藏中移除。")
}

internal val unfavoriteTextButtonContent: @Composable RowScope.() -> Unit = {
    Text("取消收藏")
}

internal val thinkAgainTextButtonContent: @Composable RowScope.() -> Unit = {
    Text("再想想")
}
