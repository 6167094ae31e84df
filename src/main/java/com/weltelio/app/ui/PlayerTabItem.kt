/*
 * Pairs a player page with the label and icon used for its tab.
 */
package com.weltelio.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class PlayerTabItem(
    val page: PlayerPage,
    val label: String,
    val icon: ImageVector
)
