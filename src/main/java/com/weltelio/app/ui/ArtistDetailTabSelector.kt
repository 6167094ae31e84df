/*
 * Maps a pager page index to its tab and reports it; an out-of-range index reports nothing.
 */
package com.weltelio.app.ui

import com.weltelio.app.ArtistPageTab

internal class ArtistDetailTabSelector(private val artistTabs: List<ArtistDetailTab>, private val onTabSelected: (ArtistPageTab) -> Unit)

{

    operator fun invoke(index: Int)

    {

        artistTabs.getOrNull(index)?.pageTab?.let(onTabSelected)

    }

}
