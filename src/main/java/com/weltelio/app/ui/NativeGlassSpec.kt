/*
 * Holds the visibility, size, offset, corner radius, accent, tint, blur and refraction settings
 * for one glass surface, with lengths in pixels.
 */
package com.weltelio.app.ui

import androidx.compose.ui.graphics.Color

private data class NativeGlassSpec(
    val visible: Boolean,
    val widthPx: Int,
    val heightPx: Int,
    val offsetXPx: Int,
    val offsetYPx: Int,
    val cornerRadiusPx: Float,
    val accent: Color,
    val tintAlpha: Float,
    val blurRadiusPx: Float,
    val refractionHeightPx: Float,
    val refractionOffsetPx: Float,
)
