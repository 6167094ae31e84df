package com.weltelio.app.ui

import com.weltelio.app.SearchResultKind

/** The search page's tabs, one for each kind of result. */
enum class SearchResultTab(val label: String) {
    Songs("单曲"),
    Playlists("歌单"),
    Albums("专辑"),
    Artists("歌手");

    fun toKind(): SearchResultKind = SearchResultKind.valueOf(name)
}
