/*
 * Animates the pager to one tab, then reports that tab to the callback once scrolling finishes.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.pager.PagerState
import com.weltelio.app.ArtistPageTab
import kotlinx.coroutines.CoroutineScope

internal class ArtistDetailTabScroller(

    private val pagerState: PagerState,

    private val artistTabs: List<ArtistDetailTab>,

    private val tab: ArtistDetailTab,

    private val onTabSelected: (ArtistPageTab) -> Unit

) {

    suspend operator fun invoke(scope: CoroutineScope)

    {

        // A tab missing from the list gives index -1, which becomes page 0.
        pagerState.animateScrollToPage(artistTabs.indexOf(tab).coerceAtLeast(0))

        onTabSelected(tab.pageTab)

    }

}
