package com.weltelio.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape

/** A click within [shape] that draws no ripple. */
fun Modifier.noRippleClick(shape: Shape, onClick: () -> Unit): Modifier =
    clip(shape).clickable(interactionSource = null, indication = null, onClick = onClick)
