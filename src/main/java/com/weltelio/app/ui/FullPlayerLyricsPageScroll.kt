/*
 * Suspend lambda that animates the pager to the stored lyrics page, ignoring the scope argument it
 * receives.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

internal class FullPlayerLyricsPageScroll(
    private val pagerState: PagerState,
    private val lyricsPage: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(lyricsPage)
    }
}
