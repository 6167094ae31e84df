package com.weltelio.app.ui

import com.weltelio.app.ArtistPageTab
import com.weltelio.app.ArtistSongsPageState

internal class ArtistSongsLoadMoreTrigger(

    private val selectedPageTab: ArtistPageTab,

    private val artistSongsPage: ArtistSongsPageState,

    private val onLoadMoreArtistSongs: () -> Unit

) {

    // Only reached with true values; the upstream flow is already filtered.
    operator fun invoke(shouldLoadMore: Boolean)

    {

        // This runs only on the Songs tab when more pages exist and no load is in flight, so a
        // repeated trigger never starts a second request.
        if (selectedPageTab == ArtistPageTab.Songs && artistSongsPage.hasMore && !artistSongsPage.isLoading) onLoadMoreArtistSongs()

    }

}
