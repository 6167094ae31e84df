/*
 * Tabs of the artist detail screen, each tied to an ArtistPageTab and given a Chinese display
 * label.
 */
package com.weltelio.app.ui

import com.weltelio.app.ArtistPageTab

internal enum class ArtistDetailTab(
    val pageTab: ArtistPageTab,
    val label: String,
) {
    Detail(ArtistPageTab.Detail, "详情"),
    Hot(ArtistPageTab.Hot, "热门"),
    Songs(ArtistPageTab.Songs, "单曲"),
    Albums(ArtistPageTab.Albums, "专辑"),
}
