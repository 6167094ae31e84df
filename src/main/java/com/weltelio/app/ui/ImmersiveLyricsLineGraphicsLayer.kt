/*
 * Graphics-layer block that applies a lyric line's animated alpha, scale and vertical offset to
 * the layer.
 */
package com.weltelio.app.ui

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class ImmersiveLyricsLineGraphicsLayer(
    private val lineAlpha: State<Float>,
    private val lineScale: State<Float>,
    private val lineTranslationY: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = lineAlpha.value
        // One scale value sets both axes, which keeps the line's proportions.
        graphicsLayer.scaleX = lineScale.value
        graphicsLayer.scaleY = lineScale.value
        graphicsLayer.translationY = lineTranslationY.value
    }
}
