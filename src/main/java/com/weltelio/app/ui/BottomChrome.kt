/*
 * Draws the app's bottom chrome: an optional playback area (error bar and mini player) stacked
 * above a dock that holds a tab nav and a search button that stretches into a search field.
 * WelteLioBottomChrome reads playback state and appearance, then drives one spring progress value
 * from `expanded`. That progress sets the width of both the search button and the nav, and folds
 * the nav to a single tab once it passes a threshold. WelteLioBottomChromeReserve lays out only
 * spacers, sized to match that chrome, so content can be kept clear of it. WelteLioNav draws
 * either a backdrop-based floating bar or a plain Surface row, depending on whether a blur
 * backdrop is given.
 */
package com.weltelio.app.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.backdrops.LayerBackdrop
import com.weltelio.app.AppTab
import com.weltelio.app.PlayerSheetPanel
import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.ui.kernelsu.KernelSuFloatingBottomBar
import com.weltelio.app.ui.kernelsu.KernelSuFloatingBottomBarItem
import com.weltelio.app.ui.theme.LocalWelteLioAppearance
import top.yukonga.miuix.kmp.blur.LayerBackdrop as MiuixBackdrop

@Composable
fun WelteLioBottomChromeReserve(searching: Boolean, expanded: Boolean) {
    val appearance = LocalWelteLioAppearance.current
    Column(
        modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // These heights mirror the chrome drawn by WelteLioBottomChrome: floating bars get more
        // room because of their 8dp vertical padding and the 58dp dock. Change both together or
        // content will slide under, or float above, the chrome.
        if (searching) Spacer(Modifier.fillMaxWidth().height(if (appearance.floatingBottomBarEnabled) 92.dp else 84.dp))
        // Worked totals for a floating bar: searching and not expanded reserves 92 + 88 = 180dp,
        // expanded and searching reserves 92 + 8 = 100dp, and expanded without searching reserves
        // nothing beyond the navigation bar inset.
        if (!expanded) {
            Spacer(Modifier.fillMaxWidth().height(if (appearance.floatingBottomBarEnabled) 88.dp else 72.dp))
        } else if (searching) {
            Spacer(Modifier.height(8.dp))
        }
    }
}

@Composable
fun WelteLioBottomChrome(
    viewModel: WelteLioViewModel,
    searching: Boolean = false,
    backdrop: LayerBackdrop? = null,
    blurBackdrop: MiuixBackdrop? = null,
    tab: AppTab = viewModel.uiState.selectedTab,
    pillOffset: Float? = null,
    onTabSelected: (AppTab) -> Unit = viewModel::selectTab,
    expanded: Boolean = false,
    onSearchOpen: () -> Unit = { viewModel.selectTab(AppTab.Search) },
    onSearchClose: () -> Unit = { viewModel.selectTab(AppTab.Search) },
) {
    val uiState = viewModel.uiState
    val playbackState = viewModel.playbackState
    val appearance = LocalWelteLioAppearance.current
    val blurEnabled = appearance.blurEnabled
    val dark = appearance.dark
    val floating = appearance.floatingBottomBarEnabled
    val shape = RoundedCornerShape(if (floating) 24.dp else 0.dp)
    val accent = appearance.accent
    val surfaceContainer = MaterialTheme.colorScheme.surfaceContainer
    val adaptiveNavOn = Color(if (dark) 0xFFF3FFF5 else 0xFF121212)
    // Holds the last measured size of the playback area, reported either by the idle Spacer or by
    // MiniPlayer's size callback; it is IntSize.Zero until the first layout.
    var idleDockSize by remember { mutableStateOf(IntSize.Zero) }
    // Holds the last measured size of the nav, or of the Spacer that replaces the dock while
    // searching, and starts at IntSize.Zero.
    var dockSize by remember { mutableStateOf(IntSize.Zero) }
    Column(
        modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With no song and no error there is nothing to show, so a zero-size Spacer stands in and
        // still reports its size into idleDockSize.
        if (playbackState.currentSong == null && playbackState.errorMessage == null) {
            Spacer(
                Modifier
                    .onSizeChanged { idleDockSize = it }
            )
        } else {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = if (floating) 12.dp else 0.dp,
                        top = 0.dp,
                        end = if (floating) 12.dp else 0.dp,
                        bottom = if (searching) 8.dp else 0.dp,
                    ),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // When an error is present it sits above the mini player, and the two are
                // separated by the 8dp spacedBy gap of this Column.
                playbackState.errorMessage?.let { PlaybackErrorBar(it, dark, blurEnabled) }
                MiniPlayer(
                    playbackState,
                    { viewModel.openPlayerSheet(PlayerSheetPanel.Detail) },
                    { viewModel.openPlayerSheet(PlayerSheetPanel.Queue) },
                    viewModel::togglePlayback,
                    viewModel::next,
                    dark,
                    blurEnabled,
                    false,
                    { idleDockSize = it },
                )
            }
        }
        // While searching, the dock row is replaced by an empty Spacer.
        // WelteLioBottomChromeReserve adds extra height in the searching case to keep content
        // clear of whatever takes its place.
        if (!searching) {
            // BoxWithConstraints supplies maxWidth, which is the width left after the horizontal
            // padding, and all dock widths below are derived from it.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = if (floating) 12.dp else 0.dp,
                        vertical = if (floating) 8.dp else 0.dp,
                    ),
            ) {
                // The 58dp floating height must match the dockHeight that SearchDockButton
                // computes on its own, or the button will not line up with the nav row.
                val dockHeight = if (floating) 58.dp else 64.dp
                val dockGap = if (floating) 10.dp else 0.dp
                val collapsedSearchWidth = dockHeight
                val collapsedNavWidth = when {
                    floating -> 112.dp
                    else -> 104.dp
                }
                // For example, a floating dock with maxWidth 336dp gives 336 - 112 - 10 = 214dp.
                // The floor of dockHeight keeps the button at least a circle on very narrow
                // widths.
                val expandedSearchWidth = (maxWidth - collapsedNavWidth - dockGap).coerceAtLeast(dockHeight)
                // A damping ratio below 1 lets the spring overshoot past 1 and undershoot below 0,
                // which is why the value is clamped on the next line before it is used for widths.
                val dockProgress by animateFloatAsState(
                    targetValue = if (expanded) 1f else 0f,
                    animationSpec = spring(dampingRatio = 0.72f, stiffness = 300f),
                    label = "search-dock-stretch"
                )
                val stretch = dockProgress.coerceIn(0f, 1f)
                // This is a linear blend from the circle width to the full width. With the 336dp
                // example, stretch 0.5 gives 58 + (214 - 58) * 0.5 = 136dp, which leaves the nav
                // 336 - 10 - 136 = 190dp.
                val searchWidth = collapsedSearchWidth + (expandedSearchWidth - collapsedSearchWidth) * stretch
                // The nav takes whatever the search button leaves. At stretch 0 with the numbers
                // above, that is 336 - 10 - 58 = 268dp. It never drops below collapsedNavWidth, so
                // the single collapsed item always fits.
                val navWidth = (maxWidth - dockGap - searchWidth).coerceAtLeast(collapsedNavWidth)
                // On expand, the nav collapses at once because `expanded` is true. On collapse, it
                // stays folded until the returning spring drops to 0.12, so the three tabs never
                // have to squeeze into a width that is still shrinking.
                val navCollapsed = expanded || stretch > 0.12f
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(dockGap),
                ) {
                    Box(
                        modifier = Modifier.width(navWidth),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        WelteLioNav(
                            tab = tab,
                            onTab = onTabSelected,
                            pillOffset = if (navCollapsed) 0f else pillOffset,
                            collapsed = navCollapsed,
                            dark = dark,
                            shape = shape,
                            tint = surfaceContainer,
                            contentColor = adaptiveNavOn,
                            floating = floating,
                            blur = blurEnabled,
                            floatingBlur = appearance.floatingBottomBarBlurEnabled,
                            backdrop = blurBackdrop,
                            backdropAlt = blurBackdrop,
                            onSizeChanged = { dockSize = it },
                        )
                        if (navCollapsed) {
                            // Collapsed nav acts as one tap target that reselects the current tab
                            Box(
                                modifier = Modifier
                                    .matchParentSize()
                                    .zIndex(2f)
                                    .noRippleClick(CircleShape) { onTabSelected(tab) }
                            )
                        }
                    }
                    // The button gets the same clamped progress as the width math, so its padding
                    // and label fade track its width.
                    SearchDockButton(
                        width = searchWidth,
                        progress = stretch,
                        dark = dark,
                        floating = floating,
                        blurEnabled = blurEnabled,
                        expanded = expanded,
                        contentColor = adaptiveNavOn,
                        tint = surfaceContainer,
                        onOpen = onSearchOpen,
                        onClose = onSearchClose,
                    )
                }
            }
        } else {
            Spacer(
                Modifier
                    .onSizeChanged { dockSize = it }
            )
        }
    }
}

@Composable
private fun SearchDockButton(
    width: Dp,
    progress: Float,
    dark: Boolean,
    floating: Boolean,
    blurEnabled: Boolean,
    expanded: Boolean,
    contentColor: Color,
    tint: Color,
    onOpen: () -> Unit,
    onClose: () -> Unit,
) {
    // A corner radius far larger than the dock height makes the button a circle when collapsed and
    // a capsule when stretched.
    val shape = RoundedCornerShape(999.dp)
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // The press squash is slightly stronger vertically (0.94) than horizontally (0.95). It is
    // multiplied with the rubber stretch at draw time.
    val pressScaleX by animateFloatAsState(
        targetValue = if (pressed) 0.95f else 1f,
        animationSpec = spring(dampingRatio = 0.62f, stiffness = 520f),
        label = "search-dock-press-x"
    )
    val pressScaleY by animateFloatAsState(
        targetValue = if (pressed) 0.94f else 1f,
        animationSpec = spring(dampingRatio = 0.62f, stiffness = 520f),
        label = "search-dock-press-y"
    )
    // While expanded the button is drawn 1.8% wider. The low damping lets this stretch wobble as
    // it settles, and because it is a graphicsLayer scale it does not change the layout width.
    val rubberScaleX by animateFloatAsState(
        targetValue = if (expanded) 1.018f else 1f,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 240f),
        label = "search-dock-rubber-x"
    )
    // This default color is used only when no tint is given. Opacity is lower when blur is on, so
    // blurred content can show through.
    var containerColor = if (dark) Color.Black.copy(alpha = if (blurEnabled) 0.62f else 0.88f) else Color.White.copy(alpha = if (blurEnabled) 0.76f else 0.96f)
    val dockHeight = if (floating) 58.dp else 64.dp
    // This centers the 24dp icon in the collapsed circle: (58 - 24) / 2 = 17dp floating, or (64 -
    // 24) / 2 = 20dp docked. It then moves toward 18dp as progress grows.
    val collapsedPadding = (dockHeight - 24.dp) / 2f
    val startPadding = collapsedPadding + (18.dp - collapsedPadding) * progress
    // The label stays fully transparent until progress passes 0.26, then fades in linearly to 1 at
    // progress 1. For example, progress 0.63 gives (0.63 - 0.26) / 0.74 = 0.5.
    val labelAlpha = ((progress - 0.26f) / 0.74f).coerceIn(0f, 1f)
    if (tint != Color.Unspecified) {
        // With blur on, tint opacity rises from 0.72 when collapsed to 0.82 when fully stretched.
        // Without blur, the tint is opaque.
        containerColor = tint.copy(alpha = if (blurEnabled) 0.1f * progress + 0.72f else 1f)
    }
    Surface(
        modifier = Modifier
            .width(width)
            .height(dockHeight)
            .graphicsLayer {
                // Press and rubber scales combine here, so a press while expanded gives 0.95 *
                // 1.018 horizontally.
                scaleX = pressScaleX * rubberScaleX
                scaleY = pressScaleY
            }
            .clip(shape)
            .clickable(interactionSource = interactionSource, indication = null) { if (expanded) onClose() else onOpen() },
        shape = shape,
        color = containerColor,
        border = BorderStroke(1.dp, if (dark) Color.White.copy(alpha = 0.10f) else Color.Black.copy(alpha = 0.06f)),
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(start = startPadding, end = 18.dp * progress),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Icon(Icons.Rounded.Search, contentDescription = "搜索", modifier = Modifier.size(24.dp), tint = contentColor)
            // While expanded the label stays composed even at alpha 0, so it is already in place
            // as it fades in. Once collapsed it is dropped when its alpha reaches 0.01.
            if (expanded || labelAlpha > 0.01f) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The gap between icon and label scales with the label's alpha, so a hidden
                    // label takes no horizontal space.
                    Spacer(Modifier.width(10.dp * labelAlpha))
                    Text("搜索歌曲、歌手或专辑", modifier = Modifier.alpha(labelAlpha), color = contentColor.copy(alpha = 0.74f), style = MaterialTheme.typography.labelLarge, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
private fun WelteLioNav(
    tab: AppTab,
    onTab: (AppTab) -> Unit,
    pillOffset: Float?,
    collapsed: Boolean,
    dark: Boolean,
    shape: Shape,
    tint: Color,
    contentColor: Color,
    floating: Boolean,
    blur: Boolean,
    floatingBlur: Boolean,
    backdrop: MiuixBackdrop?,
    backdropAlt: MiuixBackdrop?,
    onSizeChanged: (IntSize) -> Unit,
) {
    // Only three destinations appear in the nav. Search and Settings still have icon branches
    // below because the `when` over AppTab has to cover every value.
    val tabs = listOf(
        AppTab.Home to "首页",
        AppTab.Sources to "音乐库",
        AppTab.Account to "账号",
    )
    // If the current tab is not one of the three, Home (the first entry) is used as the item shown
    // in collapsed mode.
    val selectedItem = tabs.firstOrNull { it.first == tab } ?: tabs.first()
    val visibleTabs = if (collapsed) listOf(selectedItem) else tabs
    // When folded, the list has one entry, so the index is 0. When the tab is absent from the
    // list, indexOfFirst returns -1 and the clamp turns it into 0, which highlights Home.
    val selectedIndex = visibleTabs.indexOfFirst { it.first == tab }.coerceAtLeast(0)
    val glassSurfaceFallback = if (dark) Color.Black.copy(alpha = 0.62f) else Color.White.copy(alpha = 0.72f)
    // A non-null blur backdrop selects the floating glass bar. Otherwise the same items are drawn
    // in a plain Surface row.
    if (backdrop != null) {
        val primaryColor = MaterialTheme.colorScheme.primary
        val effectiveTint = if (tint != Color.Unspecified) tint else glassSurfaceFallback
        KernelSuFloatingBottomBar(
            Modifier.onSizeChanged(onSizeChanged),
            selectedIndex,
            pillOffset,
            { index -> onTab(if (collapsed) selectedItem.first else visibleTabs.getOrNull(index)?.first ?: selectedItem.first) },
            backdrop,
            visibleTabs.size,
            dark,
            primaryColor,
            effectiveTint,
            floating && blur && floatingBlur,
            false,
        ) {
            visibleTabs.forEachIndexed { index, (item, label) ->
                key(collapsed, item) {
                    KernelSuFloatingBottomBarItem(
                        { onTab(if (collapsed) selectedItem.first else item) },
                        if (collapsed) null else index,
                    ) {
                        val icon = when (item) {
                            AppTab.Home -> Icons.Rounded.Home
                            AppTab.Search -> Icons.Rounded.Search
                            AppTab.Sources -> Icons.Rounded.LibraryMusic
                            AppTab.Account -> Icons.Rounded.AccountCircle
                            AppTab.Settings -> Icons.Rounded.Settings
                        }
                        // The highlight compares positions, not tabs, so it follows the clamped
                        // selectedIndex worked out above.
                        val color = if (index == selectedIndex) contentColor else contentColor.copy(alpha = 0.68f)
                        Icon(icon, contentDescription = label, tint = color)
                        Text(
                            label,
                            style = MaterialTheme.typography.labelSmall,
                            maxLines = 1,
                            overflow = TextOverflow.Clip,
                            color = color,
                            fontWeight = if (index == selectedIndex) FontWeight.Black else FontWeight.Medium,
                        )
                    }
                }
            }
        }
    } else {
        val effectiveTint = if (tint != Color.Unspecified) tint else glassSurfaceFallback
        // This Surface has a fixed 72dp height and fills the width of the nav Box, which is
        // navWidth from the dock row.
        Surface(
            modifier = Modifier.fillMaxWidth().height(72.dp).onSizeChanged(onSizeChanged),
            shape = shape,
            color = effectiveTint,
            shadowElevation = 0.dp,
            tonalElevation = 0.dp,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                visibleTabs.forEachIndexed { index, (item, label) ->
                    key(collapsed, item) {
                        val selected = index == selectedIndex
                        val color = if (selected) contentColor else contentColor.copy(alpha = 0.64f)
                        val icon = when (item) {
                            AppTab.Home -> Icons.Rounded.Home
                            AppTab.Search -> Icons.Rounded.Search
                            AppTab.Sources -> Icons.Rounded.LibraryMusic
                            AppTab.Account -> Icons.Rounded.AccountCircle
                            AppTab.Settings -> Icons.Rounded.Settings
                        }
                        // Equal weights split the row evenly among the visible tabs: thirds when
                        // expanded, and the full width for the single item when folded.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .noRippleClick(CircleShape) { onTab(if (collapsed) selectedItem.first else item) },
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Icon(icon, contentDescription = label, tint = color)
                            Text(
                                label,
                                style = MaterialTheme.typography.labelSmall,
                                maxLines = 1,
                                overflow = TextOverflow.Clip,
                                color = color,
                                fontWeight = if (selected) FontWeight.Black else FontWeight.Medium,
                            )
                        }
                    }
                }
            }
        }
    }
}
