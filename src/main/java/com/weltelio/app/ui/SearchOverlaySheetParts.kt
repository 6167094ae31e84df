/*
 * Supplies a fixed Chinese title and a search icon as composable slots for a playlist search
 * sheet.
 */
package com.weltelio.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val searchTitle: @Composable () -> Unit = {
    Text("搜索歌单")
}

/**
 * With a null content description, screen readers skip this icon.
 */
internal val searchIcon: @Composable () -> Unit = {
    Icon(Icons.Rounded.Search, contentDescription = null)
}
