/*
 * A labelled settings entry with an icon and the callback that a click runs.
 */
package com.weltelio.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class AccountSettingsAction(
    val label: String,
    val icon: ImageVector,
    val onClick: () -> Unit
)
