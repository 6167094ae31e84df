/*
 * Draws a floating, pill-shaped bar whose highlight moves across equally wide item slots.
 * KernelSuFloatingBottomBar places the highlight from a drag, then the pager offset, then the
 * selected index, animates it with a spring, and passes the selected index to its items through
 * LocalSelectedBarItem. KernelSuFloatingBottomBarItem reads that local to set its selected
 * semantics and takes an equal share of the row. The bar records its own root position so the
 * blurred backdrop behind it is sampled at the right place.
 */
package com.weltelio.app.ui.kernelsu

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.weltelio.app.ui.noRippleClick
import kotlin.math.roundToInt
import top.yukonga.miuix.kmp.blur.LayerBackdrop
import top.yukonga.miuix.kmp.blur.blurredBackdrop

/**
 * Defaults to -1, so an item used outside a bar matches no index.
 */
private val LocalSelectedBarItem = compositionLocalOf { -1 }

/**
 * A floating pill of [itemCount] items. Its indicator sits under the selected item, or at the
 * fractional item position [pillOffset] while the pages move, and can be dragged to another item,
 * which [onItemSelected] then gets. With [blurEnabled] the content recorded in [backdrop] shows
 * blurred under its [tint].
 */
@Composable
fun KernelSuFloatingBottomBar(
    modifier: Modifier,
    selectedIndex: Int,
    pillOffset: Float?,
    onItemSelected: (Int) -> Unit,
    backdrop: LayerBackdrop,
    itemCount: Int,
    dark: Boolean,
    indicatorColor: Color,
    tint: Color,
    blurEnabled: Boolean,
    shadowEnabled: Boolean,
    content: @Composable RowScope.() -> Unit,
) {
    // A 999 dp radius is more than half the 64 dp height, so both ends are fully round.
    val shape = RoundedCornerShape(999.dp)
    // Root position, updated on each layout. The blur reads it through a lambda, so it gets the
    // latest value when drawn.
    var position by remember { mutableStateOf(Offset.Zero) }
    // Null when no drag is under way. During a drag it holds the fractional item position and
    // outranks pillOffset and selectedIndex.
    var dragged by remember { mutableStateOf<Float?>(null) }
    // Upper clamp for the indicator; with no items it is 0.
    val lastIndex = (itemCount - 1).coerceAtLeast(0).toFloat()
    // Target order is drag, then pager fraction, then selected index, clamped to the slots. For
    // example, three items and pillOffset 1.5 put the highlight between the second and third slot,
    // and the spring animates every change.
    val pill by animateFloatAsState(
        (dragged ?: pillOffset ?: selectedIndex.toFloat()).coerceIn(0f, lastIndex),
        spring(dampingRatio = 0.8f, stiffness = 500f),
        label = "floating-bar-pill",
    )
    BoxWithConstraints(
        modifier
            .fillMaxWidth()
            .height(64.dp)
            .onGloballyPositioned { position = it.positionInRoot() }
            .shadow(if (shadowEnabled) 8.dp else 0.dp, shape)
            .clip(shape)
            .border(1.dp, if (dark) Color.White.copy(alpha = 0.10f) else Color.Black.copy(alpha = 0.06f), shape)
            .pointerInput(itemCount) {
                // Slot width in pixels: a 900 px bar with 3 items gives 300 px, so a 150 px drag
                // moves the indicator half an item. coerceAtLeast(1) avoids dividing by zero.
                val itemWidth = size.width / itemCount.coerceAtLeast(1).toFloat()
                // A drag starts from the animated pill, so it picks up where the indicator is.
                // Ending rounds to the nearest item (1.6 becomes 2) and reports it; a cancel
                // reports nothing.
                detectHorizontalDragGestures(
                    onDragStart = { dragged = pill },
                    onDragEnd = {
                        dragged?.let { onItemSelected(it.roundToInt()) }
                        dragged = null
                    },
                    onDragCancel = { dragged = null },
                ) { _, amount -> dragged = ((dragged ?: pill) + amount / itemWidth).coerceIn(0f, lastIndex) }
            },
    ) {
        // Blurs the recorded backdrop at a 24 dp radius, converted to pixels.
        if (blurEnabled) Box(Modifier.matchParentSize().blurredBackdrop(backdrop, { position }, with(LocalDensity.current) { 24.dp.toPx() }))
        // The tint is 70% opaque over the blur so the blur shows through, and fully opaque without
        // it.
        Box(Modifier.matchParentSize().background(tint.copy(alpha = if (blurEnabled) 0.7f else 1f)))
        // The same slot width as the gesture code uses, in dp.
        val itemWidth = maxWidth / itemCount.coerceAtLeast(1)
        // Slot k starts at itemWidth × k, so a fractional pill slides the highlight between slots.
        // The 6 dp padding insets it within its slot.
        Box(
            Modifier.offset(x = itemWidth * pill).width(itemWidth).fillMaxHeight().padding(6.dp)
                .background(indicatorColor.copy(alpha = if (dark) 0.24f else 0.14f), shape),
        )
        // Items compare against selectedIndex, not the pill, so the selected mark changes only
        // when the caller passes a new selectedIndex.
        CompositionLocalProvider(LocalSelectedBarItem provides selectedIndex) {
            Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically, content = content)
        }
    }
}

/** One item of [KernelSuFloatingBottomBar]; [index] is its place in the bar, null for a lone item that stands for the bar. */
@Composable
fun RowScope.KernelSuFloatingBottomBarItem(onClick: () -> Unit, index: Int?, content: @Composable ColumnScope.() -> Unit) {
    // A null index never counts as selected, even against the -1 default.
    val selected = index != null && index == LocalSelectedBarItem.current
    // weight(1f) gives each item an equal width. This lines up with the indicator slots only when
    // the row holds itemCount such items.
    Column(
        Modifier.weight(1f).fillMaxHeight().noRippleClick(CircleShape, onClick).semantics { this.selected = selected },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content,
    )
}
