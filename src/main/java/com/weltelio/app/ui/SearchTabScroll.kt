/*
 * Animates the pager to the tab's position in tabs; if the tab is absent, indexOf returns -1,
 * which is clamped to page 0.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.pager.PagerState
import kotlin.enums.EnumEntries

internal suspend fun scrollToSearchTab(pagerState: PagerState, tabs: EnumEntries<SearchResultTab>, tab: SearchResultTab) {
    pagerState.animateScrollToPage(tabs.indexOf(tab).coerceAtLeast(0))
}
