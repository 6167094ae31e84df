/*
 * Suspend lambda that animates the pager to a fixed page.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

internal class FullPlayerIndexScroll(
    private val pagerState: PagerState,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument is unused, and the call suspends until the animation ends.
        pagerState.animateScrollToPage(index)
    }
}
