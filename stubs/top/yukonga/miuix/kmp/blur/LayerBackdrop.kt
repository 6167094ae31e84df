/*
 * Stand-in for miuix's blur LayerBackdrop (not served for the desktop): a graphics layer that the
 * content behind a bar is recorded into, so that the bar can draw that content blurred behind itself.
 */
package top.yukonga.miuix.kmp.blur

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot

class LayerBackdrop(internal val layer: GraphicsLayer) {
    internal var origin = Offset.Zero
}

@Composable
fun rememberBackdropLayer(): LayerBackdrop {
    val layer = rememberGraphicsLayer()
    return remember(layer) { LayerBackdrop(layer) }
}

/** Records what this modifier draws into [backdrop], and draws it as usual. */
fun Modifier.recordBackdrop(backdrop: LayerBackdrop): Modifier = onGloballyPositioned { backdrop.origin = it.positionInRoot() }
    .drawWithContent {
        backdrop.layer.record { this@drawWithContent.drawContent() }
        drawLayer(backdrop.layer)
    }

/** Draws the recorded content that lies behind this node, whose place in the root [position] gives, blurred by [radius] pixels. */
fun Modifier.blurredBackdrop(backdrop: LayerBackdrop, position: () -> Offset, radius: Float): Modifier =
    graphicsLayer { renderEffect = BlurEffect(radius, radius, TileMode.Clamp) }
        .drawBehind { translate(backdrop.origin.x - position().x, backdrop.origin.y - position().y) { drawLayer(backdrop.layer) } }
