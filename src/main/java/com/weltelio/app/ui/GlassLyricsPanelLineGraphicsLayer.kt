/*
 * Graphics-layer block that copies a lyric line's animated alpha and scale into the layer.
 */
package com.weltelio.app.ui

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class GlassLyricsPanelLineGraphicsLayer(
    private val lineAlpha: State<Float>,
    private val lineScale: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = lineAlpha.value
        // One scale value drives both axes, so the line scales uniformly.
        graphicsLayer.scaleX = lineScale.value
        graphicsLayer.scaleY = lineScale.value
    }
}
